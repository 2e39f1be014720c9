// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.task.FulongTask;

public class ChannelTask extends FulongTask {
    private final int teamId;
    private final int channelId;
    private final boolean withCards;
    private final boolean withSessions;
    private com.galsario.fulong.json.FulongChannelJson result;

    public ChannelTask(FulongContext context, int teamId, int channelId, boolean withCards, boolean withSessions) {
        super(context);
        this.teamId = teamId;
        this.channelId = channelId;
        this.withCards = withCards;
        this.withSessions = withSessions;
    }

    @Override
    protected int request(LocalCloud cloud) {
        return unsupported();
    }

    public com.galsario.fulong.json.FulongChannelJson getResult() { return result; }
}
