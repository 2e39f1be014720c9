/*
 * Wraps an SSH client as a file-transfer session. The constructor installs a data sink whose
 * callbacks turn each client event (data, host verification, server list request, server
 * notification) into an SshEvent. Each event is put on one blocking queue, which is handed to a
 * SessionReceiver. resume rebuilds that receiver if it was cancelled. markStopped clears the
 * queue, then stops and joins the receiver. getTask builds a success report whose connection code
 * is resolved from the server info and the chosen server.
 */
package com.galsario.remote.session.builder;

import com.galsario.fulong.api.srs.SrsApi;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.SrsTask;
import com.galsario.remote.session.receiver.SessionReceiver;
import com.galsario.remote.ssh.SshClient;
import com.galsario.remote.ssh.SshDataSink;
import com.galsario.remote.ssh.SshEvent;
import com.galsario.remote.ssh.SshServer;
import com.galsario.remote.utils.BufferUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SftpSession extends FileTransferSession {

    /**
     * Adds the SSH client to the file-transfer builder; build passes the finished builder to the
     * private constructor.
     */
    public static class SftpSessionBuilder extends FileTransferSessionBuilder {

        private SshClient sshClient;

        public SftpSessionBuilder withClient(SshClient sshClient) {
            this.sshClient = sshClient;
            return this;
        }

        @Override
        public Session build() {
            return new SftpSession(this);
        }
    }

    private final Logger log = LoggerFactory.getLogger("ST-SFTP");
    public final SshClient sshClient;
    /**
     * Has no capacity bound, so put never waits for space. It is shared by the sink and by every
     * receiver created on it.
     */
    public final LinkedBlockingQueue<SshEvent> messageQueue = new LinkedBlockingQueue<>();
    /**
     * Not final, because resume replaces it when it has been cancelled.
     */
    public SessionReceiver<SshEvent> sshReceiver;

    @Override
    public void resume() {
        super.resume();
        // recover receiver
        if (sshReceiver.isCancelled()) {
            sshReceiver = new SessionReceiver<>(messageQueue, "SshMessageReceiver");
        }
    }

    @Override
    public FulongTask getTask() {
        // The connection code comes from the server info's connection type and the chosen server;
        // numeric request fields are sent as strings.
        int connCode = resolveConnCode(serverInfoBean.sessionConnType(), serverBean);
        return new SrsTask(fulongSession, new SrsApi.SrsRequestBuilder(fulongSession)
                .setSessionId(String.valueOf(sessionId))
                .setDeviceId(fulongSession.getDeviceId())
                .setServerId(serverBean.getMacUid())
                .setCategory(String.valueOf(2))
                .setResult(SrsApi.SrsResult.SUCCESS)
                .setType(String.valueOf(50))
                .setConnType(String.valueOf(connCode))
                .setRemoteId(remoteId)
                .setRemoteName(remoteName)
                .setRemoteToken(remoteToken)
                .build()
        );
    }

    @Override
    public void markStarted() {
        log.trace("");
        super.markStarted();
    }

    @Override
    public void markStopped() {
        log.trace("");
        super.markStopped();
        // Pending events are dropped before the receiver is stopped and joined.
        messageQueue.clear();
        sshReceiver.stop();
        try {
            sshReceiver.join(true);
        } catch (InterruptedException e) {
            log.error("Session ssh receiver stop exception:\n", e);
            // Catching InterruptedException clears the interrupt flag, so it is set again here for
            // callers further up.
            Thread.currentThread().interrupt();
        }
    }

    private SftpSession(SftpSessionBuilder builder) {
        super(builder);
        this.sshClient = builder.sshClient;
        // The receiver exists before the sink is installed, so it is in place before the first
        // event is queued.
        sshReceiver = new SessionReceiver<>(messageQueue, "SshMessageReceiver");

        sshClient.setSink(new SshDataSink() {
            @Override
            public void onData(ByteBuffer buf, int len, int channel) {
                log.trace("{}", BufferUtils.dump(buf));

                // The event carries the result of BufferUtils.copy, together with the channel and
                // length, not the client's own buf.
                ByteBuffer newBuf = BufferUtils.copy(buf);
                SshEvent.SshDataEvent sshDataEvent = new SshEvent.SshDataEvent(newBuf, channel, len);
                try {
                    // With no capacity bound this never waits for space. If the thread is
                    // interrupted, this event is lost and only logged.
                    messageQueue.put(sshDataEvent);
                } catch (InterruptedException e) {
                    log.error("sshQueue exception:\n", e);
                    Thread.currentThread().interrupt();
                }

            }

            @Override
            public void onHostVerify(String fingerprint) {
                SshEvent.SshVerifyEvent sshVerifyEvent = new SshEvent.SshVerifyEvent(fingerprint);
                try {
                    messageQueue.put(sshVerifyEvent);
                } catch (InterruptedException e) {
                    log.error("sshQueue exception:\n", e);
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void onOscRequest(SshServer[] servers) {
                SshEvent.OscEvent oscEvent = new SshEvent.OscEvent(servers);
                try {
                    messageQueue.put(oscEvent);
                } catch (InterruptedException e) {
                    log.error("sshQueue exception:\n", e);
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void onSshServerNotify(boolean state, int status, String message) {
                log.trace("");
                SshEvent.NotifyEvent notifyEvent = new SshEvent.NotifyEvent(state, status, message);
                try {
                    messageQueue.put(notifyEvent);
                } catch (InterruptedException e) {
                    log.error("sshQueue exception:\n", e);
                    Thread.currentThread().interrupt();
                }
            }
        });
    }
}
