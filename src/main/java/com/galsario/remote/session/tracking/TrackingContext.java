package com.galsario.remote.session.tracking;

import androidx.annotation.Nullable;

/**
 * What a reconnect keeps of the session it replaces: its id, the previous session token, the
 * sub-session (local server) it was on and its proxy.
 */
public class TrackingContext {
    public final long sessionId;
    @Nullable
    public final String prevSessionToken;
    @Nullable
    public final String proxyHost;
    private final int subSessionId;
    private boolean reconnect;

    public TrackingContext(long sessionId, @Nullable String prevSessionToken, @Nullable String proxyHost, int subSessionId) {
        this.sessionId = sessionId;
        this.prevSessionToken = prevSessionToken;
        this.proxyHost = proxyHost;
        this.subSessionId = subSessionId;
    }

    public int getSubSessionId() {
        return subSessionId;
    }

    public boolean isReconnect() {
        return reconnect;
    }

    public void setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
    }

    @Override
    public String toString() {
        return "TrackingContext{id=" + sessionId + ", sub=" + subSessionId + ", reconnect=" + reconnect + '}';
    }
}
