package com.galsario.remote.session.builder;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the command-relay part of the native engine iris-jni (CommandRelayHelperJni's
 * natives; the library cannot be had here). A start moves to START at once, then a worker answers
 * with ack 0 and a relay the auth may use, and moves to FINISH. Bound by class name so it compiles
 * whether or not the class is in the build.
 */
@Implements(className = "com.galsario.remote.session.builder.CommandRelayHelperJni")
public class ShadowCommandRelayHelperJni {
    private static final int STATE_START = 1;
    private static final int STATE_FINISH = 2;
    private static final int STATE_STOP = 5;
    private static final String ACK_JSON = "{\"relay_info\":{},\"message\":\"ok\"}";

    @RealObject
    private Object helper;

    @Implementation
    protected long nativeInitialize() {
        return 1;
    }

    @Implementation
    protected void nativeDeinitialize() {
    }

    @Implementation
    protected boolean nativeStartCommandAuth(long queueId,
                                             @ClassName("com.galsario.remote.bean.ServerBean") Object serverBean,
                                             @ClassName("com.galsario.remote.session.builder.CommandRelayHelperJni$CommandAuth") Object auth) {
        state(STATE_START);
        new Thread(() -> {
            ReflectionHelpers.callInstanceMethod(helper, "onAckResult", ClassParameter.from(int.class, 0),
                    ClassParameter.from(byte[].class, ACK_JSON.getBytes(StandardCharsets.UTF_8)));
            state(STATE_FINISH);
        }, "iris-relay-stand-in").start();
        return true;
    }

    @Implementation
    protected void nativeStopCommandAuth() {
        state(STATE_STOP);
    }

    private void state(int state) {
        ReflectionHelpers.callInstanceMethod(helper, "onStateChanged", ClassParameter.from(int.class, state));
    }
}
