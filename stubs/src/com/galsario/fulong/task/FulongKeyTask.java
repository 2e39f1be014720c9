// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;

public class FulongKeyTask extends FulongTask {
    private final Integer infraGen;
    private final String publicKey;
    private final String aesKey;

    public FulongKeyTask(FulongContext context, Integer infraGen, String publicKey, String aesKey) {
        super(context);
        this.infraGen = infraGen;
        this.publicKey = publicKey;
        this.aesKey = aesKey;
    }

    @Override
    protected int request(LocalCloud cloud) {
        // registers this device's name and public key with the account
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        return cloud.registerDevice(token, context.getDeviceUuid(), publicKey) ? ok(context.getName()) : fail(40000, "no device key");
    }
}
