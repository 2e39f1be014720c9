// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.task.FulongTask;

public class MeshRelayTask extends FulongTask {
    private final Source source;
    private com.galsario.fulong.json.FulongRelayInfoJson relayInfoJson;

    public MeshRelayTask(FulongContext context, Source source) {
        super(context);
        this.source = source;
    }

    @Override
    protected int request(LocalCloud cloud) {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        relayInfoJson = cloud.relay(token);
        return ok(relayInfoJson);
    }

    public com.galsario.fulong.json.FulongRelayInfoJson getRelayInfoJson() { return relayInfoJson; }

    /** Where the relay is asked for: the parameters of a relay query. */
    public interface Source {
    }
}
