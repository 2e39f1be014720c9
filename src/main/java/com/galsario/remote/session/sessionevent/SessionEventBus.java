package com.galsario.remote.session.sessionevent;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts session and builder events to the app's EventBus subscribers.
 */
public final class SessionEventBus {
    private static final SessionEventBus INSTANCE = new SessionEventBus();

    private SessionEventBus() {
    }

    public static SessionEventBus getInstance() {
        return INSTANCE;
    }

    /**
     * A null event (a builder already gone) is not posted.
     */
    public void post(@Nullable Object event) {
        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }

    public void publish(String deviceId, int sessionType, SessionEvents.SessionEventType type) {
        post(new SessionEvents.SessionEvent(deviceId, sessionType, type));
    }
}
