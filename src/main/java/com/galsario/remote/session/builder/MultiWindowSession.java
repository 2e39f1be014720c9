package com.galsario.remote.session.builder;

/**
 * A session shown in its own window (ChromeOS/DeX); windowId names that window, so closing it
 * stops only this session.
 */
public abstract class MultiWindowSession extends Session {
    public String windowId;

    MultiWindowSession(SessionBuilder sessionBuilder) {
        super(sessionBuilder);
    }
}
