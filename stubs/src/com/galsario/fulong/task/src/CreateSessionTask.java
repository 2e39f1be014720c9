// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.task.FulongTask;

public class CreateSessionTask extends FulongTask {
    private final int teamId;
    private final String channelId;
    private final String name;
    private com.galsario.fulong.json.FulongActionSSJson result;

    public CreateSessionTask(FulongContext context, int teamId, String channelId, String name) {
        super(context);
        this.teamId = teamId;
        this.channelId = channelId;
        this.name = name;
    }

    @Override
    protected int request(LocalCloud cloud) {
        return unsupported();
    }

    public com.galsario.fulong.json.FulongActionSSJson getResult() { return result; }
}
