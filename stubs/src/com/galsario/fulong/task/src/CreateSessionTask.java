// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.cloud.ServiceDesk;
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
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        ServiceDesk.Result r = cloud.serviceDesk().create(token, channelId, name);
        if (r.code != 0) return fail(r.code, r.message);
        result = (com.galsario.fulong.json.FulongActionSSJson) r.data;
        return ok(r.data);
    }

    public com.galsario.fulong.json.FulongActionSSJson getResult() { return result; }
}
