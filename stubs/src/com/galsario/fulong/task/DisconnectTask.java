// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;

public class DisconnectTask extends FulongTask {
    private final String srcUuid;

    public DisconnectTask(FulongContext context, String srcUuid) {
        super(context);
        this.srcUuid = srcUuid;
    }

    @Override
    protected int request(LocalCloud cloud) {
        return unsupported();
    }
}
