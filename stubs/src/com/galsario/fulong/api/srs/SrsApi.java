// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.api.srs;

import com.galsario.fulong.FulongContext;

import java.util.LinkedHashMap;
import java.util.Map;

/** A session report: named parameters as the backend's report API takes them. */
public class SrsApi {
    public enum SrsResult { SUCCESS, FAILED }

    private final Map<String, String> params;

    private SrsApi(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getParams() { return params; }

    /** Report of a companion (cmpt) session. */
    public static class Builder extends SrsRequestBuilder {
        public Builder(FulongContext context) {
            super(context);
        }
    }

    public static class SrsRequestBuilder {
        private final Map<String, String> params = new LinkedHashMap<>();

        public SrsRequestBuilder(FulongContext context) {
            put("deviceId", context == null ? null : context.getDeviceId());
        }

        private SrsRequestBuilder put(String key, Object value) {
            if (value != null) params.put(key, String.valueOf(value));
            return this;
        }

        public SrsRequestBuilder setSessionId(String v) { return put("sessionId", v); }
        public SrsRequestBuilder setDeviceId(String v) { return put("deviceId", v); }
        public SrsRequestBuilder setAccountId(String v) { return put("accountId", v); }
        public SrsRequestBuilder setServerId(String v) { return put("serverId", v); }
        public SrsRequestBuilder setProtocol(String v) { return put("protocol", v); }
        public SrsRequestBuilder setResult(SrsResult v) { return put("result", v == null ? null : v.name().toLowerCase()); }
        public SrsRequestBuilder setSessionType(String v) { return put("sessionType", v); }
        public SrsRequestBuilder setVersion(String v) { return put("version", v); }
        public SrsRequestBuilder setCategory(String v) { return put("category", v); }
        public SrsRequestBuilder setPlatform(String v) { return put("platform", v); }
        public SrsRequestBuilder setConnType(String v) { return put("connType", v); }
        public SrsRequestBuilder setConnectionType(String v) { return put("connType", v); }
        public SrsRequestBuilder setType(String v) { return put("type", v); }
        public SrsRequestBuilder setRemoteId(String v) { return put("remoteId", v); }
        public SrsRequestBuilder setRemoteName(String v) { return put("remoteName", v); }
        public SrsRequestBuilder setRemoteToken(String v) { return put("remoteToken", v); }
        public SrsRequestBuilder setRemoteHost(String v) { return put("remoteHost", v); }
        public SrsRequestBuilder setRemotePort(String v) { return put("remotePort", v); }
        public SrsRequestBuilder setRemoteUser(String v) { return put("remoteUser", v); }
        public SrsApi build() { return new SrsApi(params); }
    }
}
