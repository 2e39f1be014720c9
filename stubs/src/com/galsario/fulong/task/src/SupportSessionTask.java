// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.cloud.ServiceDesk;
import com.galsario.fulong.task.FulongTask;

public class SupportSessionTask extends FulongTask {
    private final int teamId;
    private final int sessionId;
    private com.galsario.fulong.json.FulongSupportSessionJson result;

    public SupportSessionTask(FulongContext context, int teamId, int sessionId) {
        super(context);
        this.teamId = teamId;
        this.sessionId = sessionId;
    }

    @Override
    protected int request(LocalCloud cloud) {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        ServiceDesk.Result r = cloud.serviceDesk().session(token, sessionId);
        if (r.code != 0) return fail(r.code, r.message);
        result = (com.galsario.fulong.json.FulongSupportSessionJson) r.data;
        return ok(r.data);
    }

    public com.galsario.fulong.json.FulongSupportSessionJson getResult() { return result; }
}
