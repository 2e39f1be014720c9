// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.cloud.ServiceDesk;
import com.galsario.fulong.task.FulongTask;
import com.google.gson.JsonObject;

/** Chat of a support session: send a line or the support link, insert a log comment, set status flags. */
public class SessionChatTask extends FulongTask {
    private final String action;
    private final int teamId, sessionId;
    private final String text, extra;
    private JsonObject result;

    private SessionChatTask(FulongContext context, String action, int teamId, int sessionId, String text, String extra) {
        super(context);
        this.action = action;
        this.teamId = teamId;
        this.sessionId = sessionId;
        this.text = text;
        this.extra = extra;
    }

    public static SessionChatTask send(FulongContext c, int teamId, int sessionId, String text) { return new SessionChatTask(c, "send", teamId, sessionId, text, null); }
    public static SessionChatTask invite(FulongContext c, int teamId, int sessionId, String link, String alias) { return new SessionChatTask(c, "invite", teamId, sessionId, link, alias); }
    public static SessionChatTask insertComment(FulongContext c, int teamId, int sessionId, String text) { return new SessionChatTask(c, "comment", teamId, sessionId, text, null); }
    public static SessionChatTask status(FulongContext c, int teamId, int sessionId, String json) { return new SessionChatTask(c, "status", teamId, sessionId, json, null); }

    @Override
    protected int request(LocalCloud cloud) {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        ServiceDesk.Result r = cloud.serviceDesk().chat(token, sessionId, action, text, extra);
        if (r.code != 0) return fail(r.code, r.message);
        result = (JsonObject) r.data;
        return ok(result);
    }

    public JsonObject getResult() { return result; }
}
