// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.cloud.ServiceDesk;
import com.galsario.fulong.task.FulongTask;

public class CallingCardListTask extends FulongTask {
    private final String teamId;
    private final String channelId;
    private com.galsario.fulong.json.FulongCallingCardListJson result;

    public CallingCardListTask(FulongContext context, String teamId, String channelId) {
        super(context);
        this.teamId = teamId;
        this.channelId = channelId;
    }

    @Override
    protected int request(LocalCloud cloud) {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        ServiceDesk.Result r = cloud.serviceDesk().cards(token, channelId);
        if (r.code != 0) return fail(r.code, r.message);
        result = (com.galsario.fulong.json.FulongCallingCardListJson) r.data;
        return ok(r.data);
    }

    public com.galsario.fulong.json.FulongCallingCardListJson getResult() { return result; }
}
