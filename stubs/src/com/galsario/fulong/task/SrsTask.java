// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.srs.SrsApi;
import com.galsario.fulong.cloud.LocalCloud;

/** Sends one session report; the cloud stand-in records it for the signed-in account. */
public class SrsTask extends FulongTask {
    private final SrsApi api;

    public SrsTask(FulongContext context, SrsApi api) {
        super(context);
        this.api = api;
    }

    @Override
    protected int request(LocalCloud cloud) {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        cloud.report(token, api.getParams());
        return ok(null);
    }
}
