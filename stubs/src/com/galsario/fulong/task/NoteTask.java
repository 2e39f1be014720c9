// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;

public class NoteTask extends FulongTask {
    private final String uuid;
    private final String note;

    public NoteTask(FulongContext context, String uuid, String note) {
        super(context);
        this.uuid = uuid;
        this.note = note;
    }

    @Override
    protected int request(LocalCloud cloud) {
        final com.google.gson.JsonObject c = cloud.computer(token(cloud), uuid);
        if (c == null) return fail(40404, "computer not found: " + uuid);
        c.addProperty("note", note);
        return ok(note);
    }
}
