// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.task.FulongTask;

public class FulongVaultTask extends FulongTask {
    private com.galsario.fulong.json.FulongVaultJson vaultJson;

    public FulongVaultTask(FulongContext context) {
        super(context);
    }

    @Override
    protected int request(LocalCloud cloud) {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        vaultJson = LocalCloud.as(cloud.account(token).get("vault"), com.galsario.fulong.json.FulongVaultJson.class);
        return vaultJson == null ? fail(40404, "no vault") : ok(vaultJson);
    }

    public com.galsario.fulong.json.FulongVaultJson getVaultJson() { return vaultJson; }

    public static class Builder {
        private final FulongContext context;

        public Builder(FulongContext context) {
            this.context = context;
        }

        public FulongVaultTask build() {
            return new FulongVaultTask(context);
        }
    }
}
