// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.cloud.ServiceDesk;
import com.galsario.fulong.task.FulongTask;

public class RequestPermissionTask extends FulongTask {
    private final int teamId;
    private final int sessionId;
    private final long permission;
    private final String comment;
    private com.galsario.fulong.json.FulongRequestPermissionJson result;

    public RequestPermissionTask(FulongContext context, int teamId, int sessionId, long permission, String comment) {
        super(context);
        this.teamId = teamId;
        this.sessionId = sessionId;
        this.permission = permission;
        this.comment = comment;
    }

    @Override
    protected int request(LocalCloud cloud) {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        ServiceDesk.Result r = cloud.serviceDesk().requestPermission(token, sessionId, permission);
        if (r.code != 0) return fail(r.code, r.message);
        result = (com.galsario.fulong.json.FulongRequestPermissionJson) r.data;
        return ok(r.data);
    }

    public com.galsario.fulong.json.FulongRequestPermissionJson getResult() { return result; }
}
