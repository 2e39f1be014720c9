/*
 * Builds a settled proxy description from ProxyInfoBuilder. The headers are copied at build time,
 * so a built ProxyInfo does not change when its builder is used again.
 */
package com.galsario.remote.bean;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** An HTTP proxy to go through: host, port, the Proxy-Authorization value and extra headers. */
public class ProxyInfo implements Serializable {
    public final boolean enabled;
    public final String host;
    public final int port;
    public final String authentication;
    public final Map<String, String> headers;

    private ProxyInfo(ProxyInfoBuilder b) {
        this.enabled = b.enabled;
        this.host = b.host;
        this.port = b.port;
        this.authentication = b.auth;
        // Copying into a LinkedHashMap keeps insertion order, and wrapping it stops callers from
        // changing the headers.
        this.headers = Collections.unmodifiableMap(new LinkedHashMap<>(b.headers));
    }

    /** Enabled and pointing at a host and a port. */
    public boolean isEnabled() {
        // Stricter than the enabled field: with enabled true, host "h" and port 0, this still
        // returns false.
        return enabled && host != null && !host.isEmpty() && port > 0;
    }

    @NonNull
    @Override
    public String toString() {
        // Shows only whether a credential exists, never its value.
        return "ProxyInfo{" + enabled + ", " + host + ":" + port + ", auth=" + (authentication != null) + ", headers=" + headers.keySet() + "}";
    }

    public static class ProxyInfoBuilder {
        private boolean enabled;
        private String host;
        private int port;
        private String auth;
        private final Map<String, String> headers = new LinkedHashMap<>();

        /** Setting a host enables the proxy; setEnabled can override it. */
        public ProxyInfoBuilder setHost(String host) {
            this.host = host;
            // The last call wins: setEnabled(false) then setHost("h") leaves the proxy enabled,
            // and setHost(null) turns it off.
            this.enabled = host != null && !host.isEmpty();
            return this;
        }

        public ProxyInfoBuilder setPort(int port) {
            this.port = port;
            return this;
        }

        public ProxyInfoBuilder setAuth(String auth) {
            this.auth = auth;
            return this;
        }

        public ProxyInfoBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public ProxyInfoBuilder addHeader(String name, String value) {
            // A repeated name replaces the value but keeps its first position in the order.
            headers.put(name, value);
            return this;
        }

        public ProxyInfo build() {
            return new ProxyInfo(this);
        }
    }
}
