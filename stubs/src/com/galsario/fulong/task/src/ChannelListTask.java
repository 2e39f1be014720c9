// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.cloud.ServiceDesk;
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
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        ServiceDesk.Result r = cloud.serviceDesk().channels(token);
        if (r.code != 0) return fail(r.code, r.message);
        result = (com.galsario.fulong.json.FulongChannelListJson) r.data;
        return ok(r.data);
    }

    public com.galsario.fulong.json.FulongChannelListJson getResult() { return result; }
}
