// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.cloud.ServiceDesk;
import com.galsario.fulong.task.FulongTask;

public class SessionActionTask extends FulongTask {
    private final String action;
    private final int teamId;
    private final int sessionId;
    private com.galsario.fulong.json.FulongActionSSJson resultJson;

    public SessionActionTask(FulongContext context, String action, int teamId, int sessionId) {
        super(context);
        this.action = action;
        this.teamId = teamId;
        this.sessionId = sessionId;
    }

    @Override
    protected int request(LocalCloud cloud) {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        ServiceDesk.Result r = cloud.serviceDesk().action(token, sessionId, action, argument);
        if (r.code != 0) return fail(r.code, r.message);
        resultJson = (com.galsario.fulong.json.FulongActionSSJson) r.data;
        return ok(r.data);
    }

    public com.galsario.fulong.json.FulongActionSSJson getResultJson() { return resultJson; }

    private Object argument;

    private SessionActionTask with(Object argument) {
        this.argument = argument;
        return this;
    }

    public static SessionActionTask updateInfo(FulongContext c, int teamId, int sessionId) { return new SessionActionTask(c, "update_info", teamId, sessionId); }
    public static SessionActionTask addComment(FulongContext c, int teamId, int sessionId, String comment) { return new SessionActionTask(c, "add_comment", teamId, sessionId).with(comment); }
    public static SessionActionTask request(FulongContext c, int teamId, int sessionId) { return new SessionActionTask(c, "request", teamId, sessionId); }
    public static SessionActionTask cancel(FulongContext c, int teamId, int sessionId) { return new SessionActionTask(c, "cancel", teamId, sessionId); }
    public static SessionActionTask close(FulongContext c, int teamId, int sessionId) { return new SessionActionTask(c, "close", teamId, sessionId); }
    public static SessionActionTask assign(FulongContext c, int teamId, int sessionId, String channelId, String techId) { return new SessionActionTask(c, "assign", teamId, sessionId).with(channelId + ":" + techId); }
    public static SessionActionTask addTechnicians(FulongContext c, int teamId, int sessionId, com.galsario.fulong.json.FulongAssistantJson assistants) { return new SessionActionTask(c, "add_technicians", teamId, sessionId).with(assistants); }
}
