package com.galsario.remote.discovery;

import com.galsario.remote.bean.ServerBean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the handshake probe of the native engine iris-jni (ProbeHelperJni's natives; the
 * library cannot be had here). A start answers on a worker: every candidate with a port is found,
 * marked online, then the probe finishes; a stop cancels. Bound by class name so it compiles
 * whether or not the class is in the build.
 */
@Implements(className = "com.galsario.remote.discovery.ProbeHelperJni")
public class ShadowProbeHelperJni {
    private static final int STATE_START = 1;
    private static final int STATE_FINISH = 2;
    private static final int STATE_CANCEL = 3;

    @RealObject
    private Object helper;

    @Implementation
    protected long nativeInitialize() {
        return 1;
    }

    @Implementation
    protected void nativeRelease() {
    }

    @Implementation
    protected boolean nativeStartHandshake(ServerBean[] list, int timeoutSec, int intervalSec) {
        state(STATE_START);
        new Thread(() -> {
            for (ServerBean bean : list) {
                if (bean.getMacPort() > 0) {
                    bean.setMacOnline(true);
                    ReflectionHelpers.callInstanceMethod(helper, "onProbeFound",
                            ClassParameter.from(ServerBean.class, bean));
                }
            }
            state(STATE_FINISH);
        }, "iris-probe-stand-in").start();
        return true;
    }

    @Implementation
    protected void nativeStopHandshake() {
        state(STATE_CANCEL);
    }

    private void state(int state) {
        ReflectionHelpers.callInstanceMethod(helper, "onStateChanged", ClassParameter.from(int.class, state));
    }
}
