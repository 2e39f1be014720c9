/*
 * Callbacks that SshClientJni forwards from the native engine; each is skipped while no sink is
 * set.
 */
package com.galsario.remote.ssh;

import java.nio.ByteBuffer;

/**
 * Receives what the SSH client reports.
 */
public interface SshDataSink {
    void onData(ByteBuffer buf, int len, int channel);

    void onHostVerify(String fingerprint);

    void onOscRequest(SshServer[] servers);

    void onSshServerNotify(boolean state, int status, String message);
}
