package com.galsario.remote.discovery;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the handshake probe of the native engine iris-jni (ProbeHelperJni's natives; the
 * library cannot be had here). A start moves to START, then a worker reports every candidate that
 * has an address as found and the others as failed (socket error), and moves to FINISH; a stop
 * moves to CANCEL. Bound by class name so it compiles whether or not the class is in the build.
 */
@Implements(className = "com.galsario.remote.discovery.ProbeHelperJni")
public class ShadowProbeHelperJni {
    private static final int STATE_START = 1, STATE_FINISH = 2, STATE_CANCEL = 3;
    private static final int ERROR_SOCKET = 2;
    private static final String BEAN = "com.galsario.remote.bean.ServerBean";

    @RealObject
    private Object helper;
    private volatile boolean running;

    @Implementation
    protected long nativeInitialize() {
        return 1;
    }

    @Implementation
    protected void nativeDeinitialize() {
    }

    @Implementation
    protected boolean nativeStartHandshake(@ClassName("[Lcom.galsario.remote.bean.ServerBean;") Object list,
                                           int timeoutSec, int intervalSec) {
        final Object[] beans = (Object[]) list;
        running = true;
        state(STATE_START);
        new Thread(() -> {
            for (Object bean : beans) {
                if (!running) return;
                final Object ip = ReflectionHelpers.callInstanceMethod(bean, "getMacIP");
                final Object addr = ReflectionHelpers.callInstanceMethod(bean, "getMacAddr");
                if (ip != null || addr != null) {
                    ReflectionHelpers.callInstanceMethod(helper, "onProbeFound", ClassParameter.from(bean.getClass(), bean));
                } else {
                    ReflectionHelpers.callInstanceMethod(helper, "onProbeFailed", ClassParameter.from(bean.getClass(), bean),
                            ClassParameter.from(int.class, ERROR_SOCKET), ClassParameter.from(String.class, "no address"));
                }
            }
            if (running) state(STATE_FINISH);
        }, "iris-probe-stand-in").start();
        return true;
    }

    @Implementation
    protected void nativeStopHandshake() {
        if (running) {
            running = false;
            state(STATE_CANCEL);
        }
    }

    private void state(int state) {
        ReflectionHelpers.callInstanceMethod(helper, "onStateChanged", ClassParameter.from(int.class, state));
    }
}
