package com.galsario.remote.session.sessionevent;

/**
 * Session lifecycle events posted on the app's event bus.
 */
public final class SessionEvents {
    private SessionEvents() {
    }

    public enum SessionEventType {
        START,
        STOP
    }

    /**
     * A session of a device (by its id) and type started or stopped.
     */
    public static final class SessionEvent {
        public final String deviceId;
        public final int sessionType;
        public final SessionEventType type;

        public SessionEvent(String deviceId, int sessionType, SessionEventType type) {
            this.deviceId = deviceId;
            this.sessionType = sessionType;
            this.type = type;
        }
    }
}
