/*
 * Holds one session's tracking values, built through Builder and immutable afterwards. Each built
 * instance draws the next number from a shared counter as its tracking id, unless it came from
 * toBuilder, which carries the old id over.
 */
package com.galsario.remote.session.tracking;

import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicInteger;

/** Tracking identity of one session: when it was last active, its id, server name and token. */
public final class SessionTracking {
    /**
     * Shared by all instances and starts at 1, so 0 can mean not yet assigned.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public final long timestamp;
    public final long sessionId;
    @Nullable public final String serverName;
    @Nullable public final String permissionToken;
    private final int trackingId;

    private SessionTracking(Builder b) {
        timestamp = b.timestamp;
        sessionId = b.sessionId;
        serverName = b.serverName;
        permissionToken = b.permissionToken;
        // A builder with trackingId 0 draws a fresh id, so the first two plain builds get 1 and 2.
        trackingId = b.trackingId != 0 ? b.trackingId : NEXT_ID.getAndIncrement();
    }

    public int getTrackingId() {
        return trackingId;
    }

    public Builder toBuilder() {
        Builder b = new Builder().setTimestamp(timestamp).setSessionId(sessionId)
                .setServerName(serverName).setPermissionToken(permissionToken);
        // Set directly because Builder has no public setter for it. A rebuilt copy keeps the same
        // id, so toBuilder().setTimestamp(t).build() on the first instance still reports 1.
        b.trackingId = trackingId;
        return b;
    }

    public static final class Builder {
        long timestamp;
        long sessionId;
        String serverName;
        String permissionToken;
        int trackingId;

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setSessionId(long sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setServerName(@Nullable String serverName) {
            this.serverName = serverName;
            return this;
        }

        public Builder setPermissionToken(@Nullable String permissionToken) {
            this.permissionToken = permissionToken;
            return this;
        }

        public SessionTracking build() {
            return new SessionTracking(this);
        }
    }
}
