package com.galsario.remote.discovery;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Java side of the native handshake probe (iris-jni): probes connection candidates in parallel and
 * calls back each candidate that answered (onProbeFound), each that failed (onProbeFailed) and the
 * probe's state. nativePtr is 0 before initialization and after release.
 */
public class ProbeHelperJni {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Handshake");

    static {
        try {
            System.loadLibrary("iris-jni");
        } catch (Throwable e) {
            LOG.error("load iris-jni failed:\n", e);
        }
    }

    /**
     * Ordinals match the native states, which index values() directly.
     */
    public enum ProbeState {
        PROBE_IDLE,
        PROBE_START,
        PROBE_FINISH,
        PROBE_CANCEL
    }

    public interface ProbeCallback {
        void onProbeFound(ServerBean serverBean);

        void onStateChanged(ProbeState state);

        void onProbeFailed(ServerBean serverBean, Discovery.ProbeError error);
    }

    @Keep
    private long nativePtr;
    private volatile ProbeCallback callback;

    public ProbeHelperJni() {
        nativePtr = nativeInitialize();
    }

    private native long nativeInitialize();

    private native void nativeRelease();

    private native boolean nativeStartHandshake(ServerBean[] list, int timeoutSec, int intervalSec);

    private native void nativeStopHandshake();

    /** Starts probing; the callback hears about it until the probe finishes or is stopped. */
    public synchronized boolean startHandshakeAsync(ServerBean[] list, int timeoutSec, int intervalSec,
                                                    ProbeCallback cb, @Nullable Object reserved) {
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return false;
        }
        callback = cb;
        return nativeStartHandshake(list, timeoutSec, intervalSec);
    }

    public synchronized void stopHandshake() {
        if (nativePtr != 0) {
            nativeStopHandshake();
        }
    }

    public synchronized void release() {
        callback = null;
        if (nativePtr != 0) {
            nativeRelease();
            nativePtr = 0;
        }
    }

    @Override
    public void finalize() throws Throwable {
        release();
        super.finalize();
    }

    @Keep
    private void onProbeFound(ServerBean serverBean) {
        final ProbeCallback cb = callback;
        if (cb != null) {
            cb.onProbeFound(serverBean);
        }
    }

    @Keep
    private void onStateChanged(int state) {
        final ProbeCallback cb = callback;
        if (cb != null && state >= 0 && state < ProbeState.values().length) {
            cb.onStateChanged(ProbeState.values()[state]);
        }
    }

    @Keep
    private void onProbeFailed(ServerBean serverBean, int errorCode, String detail) {
        final ProbeCallback cb = callback;
        if (cb != null) {
            final Discovery.ErrorCode[] codes = Discovery.ErrorCode.values();
            final Discovery.ErrorCode code = errorCode >= 0 && errorCode < codes.length ? codes[errorCode] : Discovery.ErrorCode.ERROR_UNKNOWN;
            cb.onProbeFailed(serverBean, new Discovery.ProbeError(code, detail));
        }
    }
}
