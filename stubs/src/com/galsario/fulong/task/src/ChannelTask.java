// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.cloud.ServiceDesk;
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
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        ServiceDesk.Result r = cloud.serviceDesk().channel(token, channelId);
        if (r.code != 0) return fail(r.code, r.message);
        result = (com.galsario.fulong.json.FulongChannelJson) r.data;
        return ok(r.data);
    }

    public com.galsario.fulong.json.FulongChannelJson getResult() { return result; }
}
