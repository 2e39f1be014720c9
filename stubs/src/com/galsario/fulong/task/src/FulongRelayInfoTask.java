// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.task.FulongTask;

public class FulongRelayInfoTask extends FulongTask {
    private final Builder params;
    private com.galsario.fulong.json.FulongRelayInfoJson relayInfoJson;

    public FulongRelayInfoTask(FulongContext context, Builder params) {
        super(context);
        this.params = params;
    }

    @Override
    protected int request(LocalCloud cloud) {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        relayInfoJson = cloud.relay(token);
        return ok(relayInfoJson);
    }

    public com.galsario.fulong.json.FulongRelayInfoJson getRelayInfoJson() { return relayInfoJson; }

    public static class Builder {
        private String ipAddr;
        private int port;
        private String fqdn;
        private String relayKeySrc;
        private int type;

        public Builder setIpAddr(String ipAddr) { this.ipAddr = ipAddr; return this; }
        public Builder setPort(int port) { this.port = port; return this; }
        public Builder setFqdn(String fqdn) { this.fqdn = fqdn; return this; }
        public Builder setRelayKeySrc(String relayKeySrc) { this.relayKeySrc = relayKeySrc; return this; }
        public Builder setType(int type) { this.type = type; return this; }
    }
}
