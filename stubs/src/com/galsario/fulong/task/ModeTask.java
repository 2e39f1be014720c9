// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;

public class ModeTask extends FulongTask {
    private final String uuid;
    private final int mode;

    public ModeTask(FulongContext context, String uuid, int mode) {
        super(context);
        this.uuid = uuid;
        this.mode = mode;
    }

    @Override
    protected int request(LocalCloud cloud) {
        return unsupported();
    }
}
