// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.task.FulongTask;

public class FulongRelayQueryTask extends FulongTask {
    private final Builder params;
    private com.galsario.fulong.json.FulongRelayInfoJson relayInfoJson;

    public FulongRelayQueryTask(FulongContext context, Builder params) {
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

    public static class Builder implements MeshRelayTask.Source {
        private String serverAddress;
        private int connectionType;
        private String macId;
        private String macIp;
        private int macPort;

        public Builder setServerAddress(String serverAddress) { this.serverAddress = serverAddress; return this; }
        public Builder setConnectionType(int connectionType) { this.connectionType = connectionType; return this; }
        public Builder setMacId(String macId) { this.macId = macId; return this; }
        public Builder setMacIp(String macIp) { this.macIp = macIp; return this; }
        public Builder setMacPort(int macPort) { this.macPort = macPort; return this; }
    }
}
