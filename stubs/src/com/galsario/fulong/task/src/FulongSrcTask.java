// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.task.FulongTask;

public class FulongSrcTask extends FulongTask {
    private final com.galsario.fulong.json.FulongPolicySRCJson reported;
    private com.galsario.fulong.json.FulongPolicySRCJson policy;

    public FulongSrcTask(FulongContext context, com.galsario.fulong.json.FulongPolicySRCJson reported) {
        super(context);
        this.reported = reported;
    }

    @Override
    protected int request(LocalCloud cloud) {
        if (token(cloud) == null) return STATUS_FAILED;
        // the stand-in keeps no policy of its own and answers with the one the client reported
        policy = reported;
        return ok(policy);
    }

    public com.galsario.fulong.json.FulongPolicySRCJson getPolicy() { return policy; }
}
