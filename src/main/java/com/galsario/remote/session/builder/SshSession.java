/*
 * Interactive SSH terminal session. SSH client callbacks go into a blocking queue read by an SSH
 * receiver, while data and command receivers serve the session's data and command queues. Input
 * from the terminal emulator is copied into a direct buffer and sent through the client, and size
 * changes become resize requests. One TerminalEmulator is kept per session and reattached to each
 * new listener. resume recreates any cancelled receiver, and markStopped clears the SSH queue,
 * then stops and joins the data, command and SSH receivers in that order.
 */
package com.galsario.remote.session.builder;

import com.galsario.fulong.api.srs.SrsApi;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.SrsTask;
import com.galsario.remote.session.receiver.CmdReceiver;
import com.galsario.remote.session.receiver.DataReceiver;
import com.galsario.remote.session.receiver.SessionReceiver;
import com.galsario.remote.ssh.SshClient;
import com.galsario.remote.ssh.SshDataSink;
import com.galsario.remote.ssh.SshEvent;
import com.galsario.remote.ssh.SshServer;
import com.galsario.remote.utils.BufferUtils;
import com.galsario.terminal.emulator.TerminalEmulator;
import com.galsario.terminal.emulator.TerminalEmulatorListener;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SshSession extends Session implements TerminalListener, TaskProvider {
    private final Logger log = LoggerFactory.getLogger("ST-SSH");
    public final SshClient sshClient;

    public static class SshSessionBuilder extends Session.SessionBuilder {

        private SshClient sshClient;
        private String hostName;

        public SshSessionBuilder withClient(SshClient sshClient) {
            this.sshClient = sshClient;
            return this;
        }

        @Override
        public Session build() {
            return new SshSession(this);
        }

        /**
         * Stored on the session as hostName; no other use of it appears in this class.
         */
        public SshSessionBuilder withHostName(String hostName) {
            this.hostName = hostName;
            return this;
        }
    }

    private final LinkedBlockingQueue<SshEvent> messageQueue = new LinkedBlockingQueue<>();

    /**
     * Field initialisers run after super(builder), so the dataEventQueue and commandEventQueue
     * they read are already set.
     */
    public DataReceiver dataReceiver = new DataReceiver(dataEventQueue);
    public CmdReceiver cmdReceiver = new CmdReceiver(commandEventQueue);
    public SessionReceiver<SshEvent> sshReceiver = new SessionReceiver<>(messageQueue, "SshMessageReceiver");
    private TerminalEmulator terminal;
    public final String hostName;

    public SshSession(SshSessionBuilder builder) {
        super(builder);
        this.sshClient = builder.sshClient;
        this.hostName = builder.hostName;
        // The sink wraps each client callback in an SshEvent and puts it on messageQueue. An
        // interrupt during put loses that event, logs it and restores the interrupt flag.
        sshClient.setSink(new SshDataSink() {
            @Override
            public void onData(ByteBuffer buf, int len, int channel) {
                log.trace("{}", BufferUtils.dump(buf));

                // The queued event gets the result of BufferUtils.copy rather than buf itself.
                ByteBuffer newBuf = BufferUtils.copy(buf);
                SshEvent.SshDataEvent sshDataEvent = new SshEvent.SshDataEvent(newBuf, channel, len);
                try {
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

    @Override
    public void resume() {
        super.resume();
        // recover receiver
        if (dataReceiver.isCancelled()) {
            dataReceiver = new DataReceiver(dataEventQueue);
        }
        if (cmdReceiver.isCancelled()) {
            cmdReceiver = new CmdReceiver(commandEventQueue);
        }
        if (sshReceiver.isCancelled()) {
            sshReceiver = new SessionReceiver<>(messageQueue, "SshMessageReceiver");
        }
    }

    @Override
    public void onSizeChanged(long tid, int cols, int rows) {
        log.trace("");
        // Forwards only the new column and row counts to the client.
        sshClient.doResizeTerminal(cols, rows);
    }

    @Override
    public FulongTask getTask() {
        // Unlike the file-transfer session, the connection type is fixed at 1 and the type is 44.
        return new SrsTask(fulongSession, new SrsApi.SrsRequestBuilder(fulongSession)
                .setSessionId(String.valueOf(sessionId))
                .setDeviceId(fulongSession.getDeviceId())
                .setServerId(serverBean.getMacUid())
                .setCategory(String.valueOf(2))
                .setResult(SrsApi.SrsResult.SUCCESS)
                .setType(String.valueOf(44))
                .setConnType(String.valueOf(1))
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
        // Only the SSH queue is cleared here.
        messageQueue.clear();
        // Receivers are stopped and joined one at a time. If one join is interrupted, the error is
        // logged, the flag is restored and the remaining receivers are still stopped.
        dataReceiver.stop();
        try {
            dataReceiver.join(true);
        } catch (InterruptedException e) {
            log.error("Session data receiver stop exception:\n", e);
            Thread.currentThread().interrupt();
        }
        cmdReceiver.stop();
        try {
            cmdReceiver.join(true);
        } catch (InterruptedException e) {
            log.error("Session cmd receiver stop exception:\n", e);
            Thread.currentThread().interrupt();
        }
        sshReceiver.stop();
        try {
            sshReceiver.join(true);
        } catch (InterruptedException e) {
            log.error("Session ssh receiver stop exception:\n", e);
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public TerminalEmulator createTerminal(Integer transcriptRows, TerminalEmulatorListener listener) {
        // Only the first call creates the emulator with transcriptRows. Later calls ignore
        // transcriptRows and only swap the listener, so the screen content carries over.
        if (terminal == null) {
            terminal = new TerminalEmulator(transcriptRows, listener);
        } else {
            terminal.setListener(listener);
        }
        return terminal;
    }

    @Override
    public void onData2(long tid, byte[] data, int offset, int count) {
        // Copies count bytes starting at offset into a new direct buffer. For example, offset 3
        // and count 5 sends data[3] through data[7].
        ByteBuffer buf = ByteBuffer.allocateDirect(count);
        buf.put(data, offset, count);
        ((Buffer) buf).flip();
        // After flip, position is 0 and limit is count, so the client reads from the start.
        sshClient.doSendInput(buf, count);
    }

    public String getScreenText() {
        // Returns an empty string until createTerminal has been called.
        if (terminal == null) return "";
        return terminal.getText();
    }
}
