// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;

public class RenameTask extends FulongTask {
    private final String uuid;
    private final String name;

    public RenameTask(FulongContext context, String uuid, String name) {
        super(context);
        this.uuid = uuid;
        this.name = name;
    }

    @Override
    protected int request(LocalCloud cloud) {
        com.google.gson.JsonObject c = cloud.computer(token(cloud), uuid);
        if (c == null) return fail(40404, "computer not found: " + uuid);
        c.addProperty("name", name);
        return ok(name);
    }
}
