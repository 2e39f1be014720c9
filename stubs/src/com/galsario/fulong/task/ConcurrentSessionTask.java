// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;

public class ConcurrentSessionTask extends FulongTask {
    private final String srcUuid;
    private com.galsario.fulong.json.FulongClientSessionsJson result;

    public ConcurrentSessionTask(FulongContext context, String srcUuid) {
        super(context);
        this.srcUuid = srcUuid;
    }

    @Override
    protected int request(LocalCloud cloud) {
        return unsupported();
    }

    public com.galsario.fulong.json.FulongClientSessionsJson getResult() { return result; }
}
