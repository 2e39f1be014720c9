package com.galsario.remote.discovery;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Java side of the native handshake probe (iris-jni): tries the candidate addresses of a computer
 * and reports each one that answers, each one that fails, and the probe's state. Native code calls
 * back onProbeFound, onProbeFailed and onStateChanged. nativePtr is 0 before start and after
 * release.
 */
public class ProbeHelperJni {
    private static final Logger logger = LoggerFactory.getLogger("ST-Probe");

    static {
        System.loadLibrary("iris-jni");
    }

    /** Ordinals match the native integer states. */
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

    private native long nativeInitialize();

    private native void nativeDeinitialize();

    private native boolean nativeStartHandshake(ServerBean[] list, int timeoutSec, int intervalSec);

    private native void nativeStopHandshake();

    /**
     * Starts probing the list; results arrive on the callback from a native thread until
     * PROBE_FINISH or PROBE_CANCEL. False when the probe could not start.
     */
    public synchronized boolean startHandshakeAsync(ServerBean[] list, int timeoutSec, int intervalSec,
                                                    ProbeCallback cb, @Nullable Object reserved) {
        if (list == null || list.length == 0) {
            return false;
        }
        if (nativePtr == 0) {
            nativePtr = nativeInitialize();
            if (nativePtr == 0) {
                logger.error("probe initialize failed");
                return false;
            }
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
        if (nativePtr != 0) {
            nativeStopHandshake();
            nativeDeinitialize();
            nativePtr = 0;
        }
        callback = null;
    }

    @Override
    public void finalize() {
        release();
    }

    @Keep
    private void onProbeFound(ServerBean serverBean) {
        final ProbeCallback cb = callback;
        if (cb != null) cb.onProbeFound(serverBean);
    }

    @Keep
    private void onProbeFailed(ServerBean serverBean, int code, String message) {
        final ProbeCallback cb = callback;
        if (cb != null) cb.onProbeFailed(serverBean, new Discovery.ProbeError(code, message));
    }

    @Keep
    private void onStateChanged(int state) {
        final ProbeState[] all = ProbeState.values();
        final ProbeCallback cb = callback;
        if (cb != null && state >= 0 && state < all.length) cb.onStateChanged(all[state]);
    }
}
