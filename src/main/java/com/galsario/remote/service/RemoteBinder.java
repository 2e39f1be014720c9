/*
 * Binder that carries chat messages between the service and its clients. An outgoing message gets
 * a sequence number and a timestamp and is posted to a Handler on the given Looper. That thread
 * then passes it to the registered Callback and MessageListener, with type 0. An incoming message
 * is handled straight away on the caller's thread: it is appended to the session supplied by the
 * SessionProvider and then reported to both receivers, with type 1.
 */
package com.galsario.remote.service;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.galsario.remote.session.builder.SessionCallback;
import com.galsario.remote.session.builder.ChatOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteBinder extends Binder implements MessageApi, SessionCallback, Handler.Callback {
    private final Logger log = LoggerFactory.getLogger("ST-Remote");

    private Callback callback;

    /**
     * One counter serves both sent and received messages and grows by one per message.
     */
    private int sequence = 0;

    private MessageListener messageListener;

    private final static int MSG_WHAT = 0;
    private final Handler handler;

    private SessionProvider sessionProvider;

    public RemoteBinder(Looper looper) {
        // Passing this as the callback means handleMessage runs on the supplied looper's thread.
        handler = new Handler(looper, this);
    }

    @Override
    public boolean handleMessage(@NonNull android.os.Message msg) {
        switch (msg.what) {
            case MSG_WHAT:
                dispatchMessage((MessageApi.Message) msg.obj);
                break;

        }
        // Returning false lets the Handler's own handleMessage run as well; a plain Handler's
        // version does nothing.
        return false;
    }

    private void dispatchMessage(MessageApi.Message msg) {
        if (callback != null) {
            callback.onMessageSent(msg.sessionId, msg.content);
        }
        if (messageListener != null) {
            messageListener.onMessage(msg.sessionId, msg.content, 0);
        }
    }


    private ChatOperation findSession(long sessId) {
        // A SessionProvider must be set before receiveMessage is called; without one this call
        // throws NullPointerException.
        return sessionProvider.getSession(sessId);
    }

    @Override
    public void removeCallback(Callback cb) {
        log.trace("");
        // Clears only when cb is the registered callback, so removing an old callback does not
        // drop a newer one.
        if (callback == cb) {
            callback = null;
        }
    }

    @Override
    public void setCallback(Callback cb) {
        log.trace("");
        callback = cb;
    }

    @Override
    public void sendMessage(long sessionId, String content) {
        log.trace("content:{}",content);
        MessageApi.Message msg = new MessageApi.Message.Builder().setSessionId(sessionId)
                .setSequence(sequence++).
                        setContent(content).
                        setTimestamp(SystemClock.elapsedRealtime()).build();
        // Dispatch is asynchronous: sendMessage returns before the callback and listener see the
        // message.
        handler.obtainMessage(MSG_WHAT, msg).sendToTarget();
    }

    @Override
    public void receiveMessage(long sessionId, String content) {
        log.trace("");
        MessageApi.Message msg = new MessageApi.Message.Builder()
                .setSessionId(sessionId)
                .setSequence(sequence++)
                .setContent(content)
                .setTimestamp(SystemClock.elapsedRealtime())
                .setReceived(true)
                .build();

        // An unknown session id skips storing the message, but the callback and listener are still
        // told about it.
        ChatOperation sess = findSession(sessionId);
        if (sess != null) {
            sess.addMessage(content);
        }
        if (callback != null) {
            callback.onMessageReceived(sessionId, content);
        }
        if (messageListener != null) {
            messageListener.onMessage(msg.sessionId, msg.content, 1);
        }
    }

    public interface MessageListener {
        void onMessage(long sessionId, String msg, int type);
    }

    public void setSessionProvider(SessionProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public interface SessionProvider {
        ChatOperation getSession(long id);
    }
}
