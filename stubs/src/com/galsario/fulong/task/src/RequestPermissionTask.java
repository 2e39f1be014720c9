// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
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
        return unsupported();
    }

    public com.galsario.fulong.json.FulongRequestPermissionJson getResult() { return result; }
}
