// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.cloud.ServiceDesk;
import com.galsario.fulong.task.FulongTask;
import com.google.gson.JsonObject;

/** A page of a support session's log or chat: history, direction, draw, startId, sessionUid. */
public class SessionLogTask extends FulongTask {
    private final int teamId, sessionId, type;
    private final String startLogTime, endLogTime, sessionUid;
    private final long draw, startId;
    private JsonObject result;

    public SessionLogTask(FulongContext context, int teamId, int sessionId, int type, String startLogTime,
                          String endLogTime, String sessionUid, long draw, long startId) {
        super(context);
        this.teamId = teamId;
        this.sessionId = sessionId;
        this.type = type;
        this.startLogTime = startLogTime;
        this.endLogTime = endLogTime;
        this.sessionUid = sessionUid;
        this.draw = draw;
        this.startId = startId;
    }

    @Override
    protected int request(LocalCloud cloud) {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        ServiceDesk.Result r = cloud.serviceDesk().log(token, sessionId, type, startLogTime, endLogTime, sessionUid, draw);
        if (r.code != 0) return fail(r.code, r.message);
        result = (com.google.gson.JsonObject) r.data;
        return ok(r.data);
    }

    public JsonObject getResult() { return result; }
}
