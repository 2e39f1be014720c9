// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.json.FulongClientSessionsJson;
import com.galsario.fulong.json.FulongServerJson;
import com.galsario.fulong.json.FulongServiceTokenJson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Asks for a connection token to one of the account's computers (by uuid or share token) or to a device showing an SOS code. */
public class ServiceTokenTask extends FulongTask {
    private final Builder params;
    private FulongServiceTokenJson serviceToken;

    private ServiceTokenTask(Builder b) {
        super(b.context);
        params = b;
    }

    @Override
    protected int request(LocalCloud cloud) {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        // category 4 asks by the computer's device uuid, given in place of a share token
        String uuid = params.uuid != null ? params.uuid : params.category == 4 ? params.shareToken : null;
        JsonObject c = uuid == null ? null : cloud.computer(token, uuid);
        // a device showing an SOS code, asked for by the code as share token or by the code's uuid
        if (c == null) c = cloud.sosDevice(params.shareToken);
        if (c == null) return fail(40404, "computer not found");
        serviceToken = new FulongServiceTokenJson();
        serviceToken.token = UUID.randomUUID().toString();
        serviceToken.category = params.category;
        serviceToken.server = LocalCloud.as(c, FulongServerJson.class);
        serviceToken.sessionControl = LocalCloud.as(c.get("sessionControl"), FulongServiceTokenJson.SessionControl.class);
        return ok(serviceToken);
    }

    public FulongServiceTokenJson getServiceToken() { return serviceToken; }
    public FulongServiceTokenJson getToken() { return serviceToken; }

    /** Sessions other clients hold on the computer; the stand-in reports none. */
    public List<FulongClientSessionsJson> getSessionList() { return new ArrayList<>(); }

    public static class Builder {
        private final FulongContext context;
        private final String shareToken;
        private String uuid;
        private String rdsId;
        private String typeName;
        private int requestType;
        private int category;
        private int level;
        private int flags;

        public Builder(FulongContext context) {
            this(context, null);
        }

        public Builder(FulongContext context, String shareToken) {
            this.context = context;
            this.shareToken = shareToken;
        }

        public Builder setUuid(String uuid) { this.uuid = uuid; return this; }
        public Builder setRdsId(String rdsId) { this.rdsId = rdsId; return this; }
        public Builder setTypeName(String typeName) { this.typeName = typeName; return this; }
        public Builder setRequestType(int requestType) { this.requestType = requestType; return this; }
        public Builder setCategory(int category) { this.category = category; return this; }
        public Builder setLevel(int level) { this.level = level; return this; }
        public Builder setFlags(int flags) { this.flags = flags; return this; }
        public ServiceTokenTask build() { return new ServiceTokenTask(this); }
    }
}
