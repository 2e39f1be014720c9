// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;

public class ServerDetailTask extends FulongTask {
    private final String uuid;
    private com.galsario.fulong.json.FulongServerDetailJson detail;

    public ServerDetailTask(FulongContext context, String uuid) {
        super(context);
        this.uuid = uuid;
    }

    @Override
    protected int request(LocalCloud cloud) {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        com.google.gson.JsonObject c = cloud.computer(token, uuid);
        if (c == null) return fail(40404, "computer not found");
        detail = new com.galsario.fulong.json.FulongServerDetailJson();
        detail.info = LocalCloud.as(c, com.galsario.fulong.json.FulongServerDetailJson.FulongServerInfo.class);
        return ok(detail);
    }

    public com.galsario.fulong.json.FulongServerDetailJson getDetail() { return detail; }
}
