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
    protected int request(LocalCloud cloud) throws Exception {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        String[] vault = cloud.vault(token, context.getDeviceUuid());
        if (vault == null) return fail(40404, "no vault for this device");
        vaultJson = new com.galsario.fulong.json.FulongVaultJson();
        vaultJson.aesKey = vault[0];
        vaultJson.secrets = vault[1];
        return ok(vaultJson);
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
