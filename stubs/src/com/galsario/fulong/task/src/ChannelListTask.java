// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.task.FulongTask;

public class ChannelListTask extends FulongTask {
    private final int teamId;
    private com.galsario.fulong.json.FulongChannelListJson result;

    public ChannelListTask(FulongContext context, int teamId) {
        super(context);
        this.teamId = teamId;
    }

    @Override
    protected int request(LocalCloud cloud) {
        return unsupported();
    }

    public com.galsario.fulong.json.FulongChannelListJson getResult() { return result; }
}
