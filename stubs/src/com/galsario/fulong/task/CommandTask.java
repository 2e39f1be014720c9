// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;

public class CommandTask extends FulongTask {
    private final String uuid;

    public CommandTask(FulongContext context, String uuid) {
        super(context);
        this.uuid = uuid;
    }

    @Override
    protected int request(LocalCloud cloud) {
        return unsupported();
    }
}
