// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;

public class UpdateTask extends FulongTask {
    private final String productCode;
    private final String deviceId;
    private final String version;
    private com.galsario.fulong.json.FulongUpdateJson updateJson;

    public UpdateTask(FulongContext context, String productCode, String deviceId, String version) {
        super(context);
        this.productCode = productCode;
        this.deviceId = deviceId;
        this.version = version;
    }

    @Override
    protected int request(LocalCloud cloud) {
        // the stand-in publishes no newer version unless one is set
        updateJson = cloud.publishedUpdate != null ? cloud.publishedUpdate : new com.galsario.fulong.json.FulongUpdateJson();
        return ok(updateJson);
    }

    public com.galsario.fulong.json.FulongUpdateJson getUpdateJson() { return updateJson; }
}
