package com.galsario.remote.session.builder;

import com.galsario.remote.bean.ServerBean;

/**
 * A running session of a computer: its id and type and the server bean it was opened with (which
 * carries the authentication that connect used).
 */
public class SessionAuth {
    public final long sessionId;
    public final int sessionType;
    public final ServerBean serverBean;

    public SessionAuth(long sessionId, int sessionType, ServerBean serverBean) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.serverBean = serverBean;
    }
}
