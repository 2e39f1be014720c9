// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.task.FulongTask;

public class PermissionResultTask extends FulongTask {
    private final int teamId;
    private final int sessionId;
    private final int requestId;
    private com.galsario.fulong.json.FulongPermissionResultJson result;

    public PermissionResultTask(FulongContext context, int teamId, int sessionId, int requestId) {
        super(context);
        this.teamId = teamId;
        this.sessionId = sessionId;
        this.requestId = requestId;
    }

    @Override
    protected int request(LocalCloud cloud) {
        return unsupported();
    }

    public com.galsario.fulong.json.FulongPermissionResultJson getResult() { return result; }
}
