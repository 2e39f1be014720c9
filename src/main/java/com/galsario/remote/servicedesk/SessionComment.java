package com.galsario.remote.servicedesk;

/**
 * A comment inserted into a support session's log.
 */
public class SessionComment {
    public final int sessionId;
    public final String text;

    public SessionComment(int sessionId, String text) {
        this.sessionId = sessionId;
        this.text = text;
    }
}
