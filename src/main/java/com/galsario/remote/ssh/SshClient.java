package com.galsario.remote.ssh;

import java.nio.ByteBuffer;

/**
 * Commands to an SSH connection made by the engine (terminal, SFTP, remote command prompt).
 */
public interface SshClient {
    void setSink(SshDataSink sink);

    void doSendInput(ByteBuffer buf, int len);

    void doResizeTerminal(int columns, int rows);

    /** The user's answer to an unknown host key. */
    void doVerifyHost(boolean accept);

    /** Credentials for the connector's OSC request. */
    void doVerifyOsc(SshServer server);
}
