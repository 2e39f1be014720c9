// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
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
        return unsupported();
    }

    public com.galsario.fulong.json.FulongSupportSessionJson getResult() { return result; }
}
