// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.json.FulongServerJson;
import com.galsario.fulong.json.FulongServersJson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;

/** Fetches the signed-in account's computer list. */
public class SessionBuilderBase extends FulongTask {
    public enum Variant { ONE, TWO }

    public enum Style { FULL, COMPACT }

    private final int version;
    private final Variant variant;
    private final Style style;
    private FulongServersJson serversJson;

    private SessionBuilderBase(Builder b) {
        super(b.context);
        version = b.version;
        variant = b.variant;
        style = b.style;
    }

    @Override
    protected int request(LocalCloud cloud) {
        String token = token(cloud);
        if (token == null) return STATUS_FAILED;
        JsonArray list = cloud.computers(token);
        FulongServersJson json = new FulongServersJson();
        json.servers = new ArrayList<>();
        for (JsonElement e : list) {
            FulongServerJson s = LocalCloud.as(e, FulongServerJson.class);
            // the cloud always reports a computer's capability set (empty when the data file lists none)
            if (s.capability == null) s.capability = new com.galsario.fulong.FeatureSet();
            json.servers.add(s);
        }
        json.groups = new java.util.LinkedHashMap<>(cloud.groups(token));
        serversJson = json;
        return ok(json);
    }

    public FulongServersJson getServersJson() { return serversJson; }

    public static class Builder {
        private final FulongContext context;
        private int version;
        private Variant variant = Variant.ONE;
        private Style style = Style.FULL;

        public Builder(FulongContext context) {
            this.context = context;
        }

        public Builder setVersion(int version) { this.version = version; return this; }
        public Builder setVariant(Variant variant) { this.variant = variant; return this; }
        public Builder setStyle(Style style) { this.style = style; return this; }
        public SessionBuilderBase build() { return new SessionBuilderBase(this); }
    }
}
