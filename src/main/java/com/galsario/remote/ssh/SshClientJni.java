/*
 * Bridges SshClient calls to native methods, and native callbacks to the current SshDataSink. Each
 * do-method forwards only when nativePtr is non-zero. Each callback reads the sink once into a
 * local before calling it, so a sink cleared between the check and the call cannot cause a
 * NullPointerException.
 */
package com.galsario.remote.ssh;

import androidx.annotation.Keep;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SshClient of the native engine; created by JNILib2.createSshClient. The engine calls the @Keep
 * callbacks, which go to the sink. A command without a native peer is only logged.
 */
public class SshClientJni implements SshClient {
    private final Logger log = LoggerFactory.getLogger("ST-SSH");

    @Keep
    private long nativePtr;

    /**
     * Volatile so a sink set on one thread is seen by callbacks running on another.
     */
    private volatile SshDataSink sink;

    @Override
    public void setSink(SshDataSink sink) {
        this.sink = sink;
    }

    private boolean isInitialized() {
        return nativePtr != 0;
    }

    @Override
    public void doSendInput(ByteBuffer buf, int len) {
        if (isInitialized()) {
            nativeSendInput(buf, len);
        } else {
            log.error("doSendInput --> not initialized");
        }
    }

    @Override
    public void doResizeTerminal(int columns, int rows) {
        if (isInitialized()) {
            nativeResizeTerminal(columns, rows);
        } else {
            log.error("doResizeTerminal --> not initialized");
        }
    }

    @Override
    public void doVerifyHost(boolean accept) {
        if (isInitialized()) {
            nativeVerifyHost(accept);
        } else {
            log.error("doVerifyHost --> not initialized");
        }
    }

    @Override
    public void doVerifyOsc(SshServer server) {
        if (isInitialized()) {
            // The arguments follow the native signature's order, with pwd passed as password. A
            // null server throws here, but only when the client is initialized.
            nativeVerifyOsc(server.name, server.host, server.user, server.pwd, server.address,
                    server.hostPort, server.userPort);
        } else {
            log.error("doVerifyOsc --> not initialized");
        }
    }

    @Keep
    private void onData(ByteBuffer buf, int len, int channel) {
        // Copied to a local so the null check and the call use the same sink.
        SshDataSink s = sink;
        if (s != null) {
            s.onData(buf, len, channel);
        }
    }

    @Keep
    private void onHostVerify(String fingerprint) {
        SshDataSink s = sink;
        if (s != null) {
            s.onHostVerify(fingerprint);
        }
    }

    @Keep
    private void onOscRequest(SshServer[] servers) {
        SshDataSink s = sink;
        if (s != null) {
            s.onOscRequest(servers);
        }
    }

    @Keep
    private void onSshServerNotify(boolean state, int status, String message) {
        SshDataSink s = sink;
        if (s != null) {
            s.onSshServerNotify(state, status, message);
        }
    }

    /**
     * Reached only through the do-methods, after the nativePtr check.
     */
    private native void nativeSendInput(ByteBuffer buf, int len);

    private native void nativeResizeTerminal(int columns, int rows);

    private native void nativeVerifyHost(boolean accept);

    private native void nativeVerifyOsc(String name, String host, String user, String password,
                                        String address, int hostPort, int userPort);
}
