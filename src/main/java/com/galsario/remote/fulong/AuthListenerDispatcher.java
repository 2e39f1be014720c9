/*
 * Fans each login event out to every added listener in the order they were added. The
 * copy-on-write list lets a listener add or remove listeners during dispatch without disturbing
 * the loop in progress.
 */
package com.galsario.remote.fulong;

import com.galsario.fulong.auth.FulongAuth;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One auth listener for the signed-in client that passes each event on to every added listener.
 */
public class AuthListenerDispatcher implements FulongAuth.LoginListener {
    private final List<FulongAuth.LoginListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(FulongAuth.LoginListener listener) {
        // Null is ignored and a listener already present is not added again, so each listener
        // hears an event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FulongAuth.LoginListener listener) {
        // Removing a listener that is not present does nothing.
        listeners.remove(listener);
    }

    @Override
    public void onLoginSuccess() {
        for (FulongAuth.LoginListener l : listeners) {
            l.onLoginSuccess();
        }
    }

    @Override
    public void onTokenRenewed() {
        for (FulongAuth.LoginListener l : listeners) {
            l.onTokenRenewed();
        }
    }

    @Override
    public void onVerifyFailed(String action, int error) {
        for (FulongAuth.LoginListener l : listeners) {
            l.onVerifyFailed(action, error);
        }
    }
}
