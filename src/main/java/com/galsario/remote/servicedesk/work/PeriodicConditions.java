package com.galsario.remote.servicedesk.work;

/**
 * Whether service-desk lists should be polled: only while the screen is in the foreground and the
 * push channel (websocket) is not connected.
 */
public class PeriodicConditions {
    private volatile boolean inBackground;
    private volatile boolean wssConnected;

    /** True when the value changed. */
    public boolean setInBackground(boolean inBackground) {
        boolean changed = this.inBackground != inBackground;
        this.inBackground = inBackground;
        return changed;
    }

    /** True when the value changed. */
    public boolean setWssConnected(boolean connected) {
        boolean changed = this.wssConnected != connected;
        this.wssConnected = connected;
        return changed;
    }

    public boolean isSatisfied() {
        return !inBackground && !wssConnected;
    }
}
