// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.task.FulongTask;

public class SsListTask extends FulongTask {
    private final int teamId;
    private final String channelId;
    private com.galsario.fulong.json.FulongSSListJson result;

    public SsListTask(FulongContext context, int teamId, String channelId) {
        super(context);
        this.teamId = teamId;
        this.channelId = channelId;
    }

    @Override
    protected int request(LocalCloud cloud) {
        return unsupported();
    }

    public com.galsario.fulong.json.FulongSSListJson getResult() { return result; }
}
