/*
 * Session variant for an SSH connection, built with an SshClient supplied through its builder. The
 * client's sink callbacks turn incoming bytes, host-key fingerprints, OSC server lists and server
 * notifications into SshEvent objects on a private queue. That queue is drained by a third
 * SessionReceiver running alongside the inherited data and command receivers. Keyboard input from
 * onData2 and terminal size changes from onSizeChanged go back out through the client. markStopped
 * clears the SSH queue and then stops and joins all three receivers in order, and resume recreates
 * any receiver that was cancelled.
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

public class SshSessionCmpt extends Session implements TerminalListener, TaskProvider {
    public static class SshSessionBuilder extends Session.SessionBuilder {

        /**
         * This must be set before build(), because the constructor calls setSink on it and a null
         * client throws NullPointerException there.
         */
        private SshClient sshClient;

        @Override
        public Session build() {
            return new SshSessionCmpt(this);
        }

        public SshSessionBuilder setSshClient(SshClient sshClient) {
            this.sshClient = sshClient;
            return this;
        }
    }

    private final Logger logger = LoggerFactory.getLogger("ST-Cmpt2");

    public SessionReceiver<SshEvent> sshReceiver;
    /**
     * Created without a capacity, so it takes the LinkedBlockingQueue default of Integer.MAX_VALUE
     * and put does not wait on a full queue in practice. The sink callbacks produce into it and
     * sshReceiver consumes from it.
     */
    private final LinkedBlockingQueue<SshEvent> sshMessageQueue = new LinkedBlockingQueue<>();

    public DataReceiver dataReceiver;
    public CmdReceiver cmdReceiver;
    public final SshClient sshClient;

    private TerminalEmulator emulator;

    /**
     * The -1 sentinels make the first onSizeChanged call always differ from the stored size, so
     * the initial size is forwarded to the client.
     */
    private int ptyColumns = -1;
    private int ptyRows = -1;


    public SshSessionCmpt(SshSessionBuilder builder) {
        super(builder);
        logger.trace("");
        dataReceiver = new DataReceiver(dataEventQueue);
        cmdReceiver = new CmdReceiver(commandEventQueue);
        sshReceiver = new SessionReceiver<>(sshMessageQueue, "SshMessageReceiver");
        sshClient = builder.sshClient;
        sshClient.setSink(new SshDataSink() {
            @Override
            public void onData(ByteBuffer data, int start, int length) {
                // The event keeps the buffer returned by BufferUtils.copy rather than the sink's
                // own buffer, because the receiver thread reads it later. The start and length
                // values are passed along with it.
                ByteBuffer buf = BufferUtils.copy(data);
                SshEvent.SshDataEvent event = new SshEvent.SshDataEvent(buf, length, start);
                try {
                    sshMessageQueue.put(event);
                } catch (InterruptedException ex) {
                    logger.error("sshQueue exception:\n", ex);
                    // Restore interrupted state...
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void onHostVerify(String fingerprint) {
                put(new SshEvent.SshVerifyEvent(fingerprint));
            }

            @Override
            public void onOscRequest(SshServer[] servers) {
                put(new SshEvent.OscEvent(servers));
            }

            @Override
            public void onSshServerNotify(boolean state, int status, String message) {
                put(new SshEvent.NotifyEvent(state, status, message));
            }

            // This is the shared enqueue path for the non-data events, with the same interrupt
            // handling as onData.
            private void put(SshEvent event) {
                try {
                    sshMessageQueue.put(event);
                } catch (InterruptedException ex) {
                    logger.error("sshQueue exception:\n", ex);
                    Thread.currentThread().interrupt();
                }
            }
        });
    }


    @Override
    public void resume() {
        super.resume();
        if (dataReceiver.isCancelled()) {
            dataReceiver = new DataReceiver(dataEventQueue);
        }
        if (cmdReceiver.isCancelled()) {
            cmdReceiver = new CmdReceiver(commandEventQueue);
        }
        // The SSH receiver is recreated on the same sshMessageQueue, so events queued after
        // markStopped's clear are still delivered.
        if (sshReceiver.isCancelled()) {
            sshReceiver = new SessionReceiver<>(sshMessageQueue, "SshMessageReceiver");
        }
    }

    @Override
    public void onSizeChanged(long timestamp, int cols, int rows) {
        // Only a real change reaches the client. For example, 80x24 followed by 80x24 sends one
        // resize, and a later 100x24 sends a second one.
        if (this.ptyColumns != cols || this.ptyRows != rows) {
            this.ptyColumns = cols;
            this.ptyRows = rows;
            logger.trace("Pty size changed: id:{}, cloumns:{}, rows:{}", timestamp, cols, rows);
            this.sshClient.doResizeTerminal(cols, rows);
        }
    }

    @Override
    public FulongTask getTask() {
        return new SrsTask(
                fulongSession,
                new SrsApi.Builder(fulongSession)
                .setSessionId(String.valueOf(sessionId))
                .setDeviceId(fulongSession.getDeviceId())
                .setServerId(serverBean.getMacUid())
                .setProtocol(String.valueOf(2))
                .setResult(SrsApi.SrsResult.SUCCESS)
                .setSessionType(String.valueOf(44))
                .setVersion("1")
                .setRemoteHost(serverBean.getMacAddr())
                .setRemotePort(String.valueOf(serverBean.getMacPort()))
                .setRemoteUser(serverBean.getMacOsAcct())
                .build());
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

        // Pending SSH events are discarded before the receivers stop, so nothing queued before
        // this point is replayed after a later resume.
        this.sshMessageQueue.clear();
        dataReceiver.stop();
        try {
            dataReceiver.join(true);
        } catch (InterruptedException ex) {
            logger.error("Session data receiver stop exception:\n", ex);
            // Restore interrupted state...
            Thread.currentThread().interrupt();
        }
        cmdReceiver.stop();
        try {
            cmdReceiver.join(true);
        } catch (InterruptedException ex) {
            logger.error("Session cmd receiver stop exception:\n", ex);
            // Restore interrupted state...
            Thread.currentThread().interrupt();
        }
        sshReceiver.stop();
        try {
            sshReceiver.join(true);
        } catch (InterruptedException ex) {
            logger.error("Session ssh receiver stop exception:\n", ex);
            // Restore interrupted state...
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public TerminalEmulator createTerminal(Integer transcriptRows, TerminalEmulatorListener client) {
        // The emulator is created once and kept for the session, so transcriptRows matters only on
        // the first call. Later calls just swap the listener and return the same instance.
        if (emulator == null) {
            emulator = new TerminalEmulator(transcriptRows, client);
        } else {
            emulator.setListener(client);
        }
        return emulator;
    }

    @Override
    public void onData2(long timestamp, byte[] data, int offset, int count) {
        ByteBuffer buf = ByteBuffer.allocateDirect(count);
        // The direct buffer holds exactly count bytes. After the put and flip it has position 0
        // and limit count, so data of length 10 with offset 2 and count 5 sends bytes 2 to 6. The
        // flip is called through a Buffer cast, which binds to Buffer.flip rather than the
        // covariant ByteBuffer.flip that only newer runtimes have.
        buf.put(data, offset, count);
        ((Buffer) buf).flip();
        this.sshClient.doSendInput(buf, count);
    }
}
