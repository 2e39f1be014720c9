/*
 * Implements SessionBuilder.SessionBuilderCallback with empty bodies, so session requests and
 * state changes delivered to it are dropped. asBinder returns the one Binder created with the
 * instance, the same object on every call.
 */
package com.galsario.remote.service;

import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.builder.SessionBuilder;

public class SessionCallbackStub implements SessionBuilder.SessionBuilderCallback {

    // Local binder; all callbacks are ignored
    private final Binder binder = new Binder();

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public void onSessionRequest(long requestID, int session, final long nativeSSHInstance, ServerBean serverBean, SessionConfig sessionConfig) {

    }

    @Override
    public void onSessionStateChanged(long requestID, SessionBuilder.SessionState state, @NonNull SessionBuilder.SessionExtra sessionExtra) {

    }
}
