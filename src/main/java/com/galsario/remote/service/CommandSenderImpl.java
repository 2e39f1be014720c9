/*
 * Polls the cloud message center on a Handler. send schedules a poll and replaces one still
 * waiting for its delay. The poll starts a MessageTask, blocks the looper's thread in await until
 * the task ends, turns the outcome into a MessageResponse and hands it to the callback. cancel
 * removes a waiting poll and cancels a running task.
 */
package com.galsario.remote.service;

import android.os.Handler;
import android.os.Looper;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.MessageTask;
import com.galsario.remote.SessionSupplier;
import com.galsario.remote.service.message.MessageResponse;
import com.google.gson.JsonObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs each poll on the given looper; a new send replaces a poll still waiting for its delay.
 */
public class CommandSenderImpl implements CommandSender {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Cloud-Service");

    private final Handler handler;
    /**
     * callback and running are volatile because they are written and read on different threads:
     * the caller's and the looper's.
     */
    private volatile Callback callback;
    private volatile FulongTask running;
    /**
     * Read and written only in the synchronized send and cancel; poll does not clear it.
     */
    private Runnable pending;

    public CommandSenderImpl(Looper looper) {
        handler = new Handler(looper);
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public synchronized void send(int delaySeconds, SessionSupplier contextHolder, CloudStatusListener statusListener) {
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        pending = () -> poll(contextHolder, statusListener);
        // A negative delay becomes 0, and seconds become milliseconds: 5 gives 5000.
        handler.postDelayed(pending, Math.max(delaySeconds, 0) * 1000L);
    }

    private void poll(SessionSupplier contextHolder, CloudStatusListener statusListener) {
        // A null supplier or a null context ends the poll with no callback.
        final FulongContext context = contextHolder == null ? null : contextHolder.get();
        if (context == null) {
            LOG.warn("message poll skipped, no cloud context");
            return;
        }
        // Without a status listener the task is sent a null version.
        final FulongTask task = new MessageTask(context, statusListener == null ? null : statusListener.getVersion());
        running = task;
        MessageResponse response;
        try {
            task.start();
            if (task.await() == FulongTask.STATUS_SUCCESS) {
                response = MessageResponse.fromJson(task.getResponse().<JsonObject>getData());
            } else {
                // An error code of 0 becomes -1, so a failed poll never reports code 0. For
                // example, a failure with code 0 and message m gives MessageResponse(-1, m, null).
                response = new MessageResponse(task.getErrorCode() == 0 ? -1 : task.getErrorCode(), task.getErrorMessage(), null);
            }
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and no callback is made.
            Thread.currentThread().interrupt();
            return;
        } finally {
            // Cleared on every exit, so cancel never reaches a finished task.
            running = null;
        }
        // Read once into a local, so a concurrent setCallback(null) cannot take it away between
        // the check and the call.
        final Callback cb = callback;
        if (cb != null) {
            cb.onResponse(response);
        }
    }

    @Override
    public synchronized void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
        final FulongTask task = running;
        if (task != null) {
            task.cancel();
        }
    }
}
