/*
 * Implements a chat session that also supplies a relay task. Two receivers drain the inherited
 * data and command event queues; resume recreates any receiver that was cancelled, and markStopped
 * stops and joins both. getTask describes this session's connection as an SrsTask, sendMessage
 * passes text to the native bridge under this session's id, and addMessage appends incoming text
 * to a list that other threads can read.
 */
package com.galsario.remote.session.builder;

import com.galsario.fulong.api.srs.SrsApi;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.SrsTask;
import com.galsario.remote.session.receiver.CmdReceiver;
import com.galsario.remote.session.receiver.DataReceiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientSession extends Session implements ChatOperation, TaskProvider {
    private final Logger logger = LoggerFactory.getLogger("ST-Session");
    /**
     * resume may reassign both receivers, so callers should re-read these fields rather than keep
     * an old instance.
     */
    public DataReceiver dataReceiver = new DataReceiver(dataEventQueue);
    public CmdReceiver cmdReceiver = new CmdReceiver(commandEventQueue);

    static public class ClientSessionFactory extends Session.SessionBuilder {
        @Override
        public Session build() {
            return new ClientSession(this);
        }
    }

    @Override
    public void resume() {
        // The parent resume runs first. After it, each receiver is replaced only if it was
        // cancelled, so a receiver that is still running is kept.
        super.resume();
        // Replace receivers that were cancelled
        if (dataReceiver.isCancelled()) {
            dataReceiver = new DataReceiver(dataEventQueue);
        }
        if (cmdReceiver.isCancelled()) {
            cmdReceiver = new CmdReceiver(commandEventQueue);
        }
    }

    @Override
    public FulongTask getTask() {
        // The connection code is resolved from the server info's connection type together with the
        // server bean, and it is sent as a decimal string.
        final int connType = Session.resolveConnCode(serverInfoBean.sessionConnType(), serverBean);
        // Platform is 16 when premiumRelay is set and 14 otherwise. Version is fixed at 2 and
        // result at SUCCESS.
        return new SrsTask(fulongSession,
                new SrsApi.SrsRequestBuilder(fulongSession)
                        .setCategory(String.valueOf(serverInfoBean.type))
                        .setAccountId(fulongSession.getAccountId())
                        .setServerId(serverBean.getMacUid())
                        .setVersion(String.valueOf(2))
                        .setResult(SrsApi.SrsResult.SUCCESS)
                        .setPlatform(String.valueOf(serverInfoBean.premiumRelay ? 16 : 14))
                        .setConnType(String.valueOf(connType))
                        .build()
        );
    }

    @Override
    public void markStarted() {
        logger.trace("");
        super.markStarted();
    }

    @Override
    public void markStopped() {
        logger.trace("");
        super.markStopped();

        // The data receiver is stopped and joined before the command receiver. If a join is
        // interrupted, the interrupt flag is set again so callers still see it, and the command
        // receiver is still stopped.
        dataReceiver.stop();
        try {
            dataReceiver.join(true);
        } catch (InterruptedException e) {
            logger.error("Session data receiver stop exception:\n", e);
            Thread.currentThread().interrupt();
        }
        cmdReceiver.stop();
        try {
            cmdReceiver.join(true);
        } catch (InterruptedException e) {
            logger.error("Session cmd receiver stop exception:\n", e);
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void sendMessage(String msg) {
        jniBridge.sendChatMessage(sessionId, msg);
    }

    /**
     * Chat text received from the remote side, oldest first.
     */
    public final List<String> messages = new CopyOnWriteArrayList<>();

    @Override
    public void addMessage(String message) {
        // CopyOnWriteArrayList copies the array on each add, so a thread iterating messages sees a
        // fixed snapshot while another thread appends.
        messages.add(message);
    }

    /**
     * The constructor is private, so instances come only from ClientSessionFactory.build.
     */
    private ClientSession(ClientSessionFactory builder) {
        super(builder);
    }
}
