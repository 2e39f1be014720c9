/*
 * Holds a relay's endpoint in final public fields that only the nested Builder fills, since the
 * constructor is private. To change one value, a caller takes toBuilder(), which copies all five
 * values into a fresh Builder, then sets the new value and calls build(); the original instance
 * stays as it was. toString prints the address, port, fqdn and wss setting but leaves out the
 * source relay key.
 */
package com.galsario.remote.bean;

import androidx.annotation.NonNull;

/**
 * A relay a session goes through: its address, the source relay key and the WebSocket URI the
 * relay insists on (enforce_src_wss), if any.
 */
public class RelayInfo {
    public final String ip_addr;
    public final int port;
    public final String fqdn;
    public final String relay_key_src;
    public final String enforce_src_wss;

    /**
     * Copies the builder's values as they are at this moment, so later setter calls on the same
     * builder do not reach this instance, though another build() call makes a new one.
     */
    private RelayInfo(Builder b) {
        ip_addr = b.ipAddr;
        port = b.port;
        fqdn = b.fqdn;
        relay_key_src = b.relayKeySrc;
        enforce_src_wss = b.enforceSrcWss;
    }

    public String getFqdn() {
        return fqdn;
    }

    public Builder toBuilder() {
        return new Builder().setIpAddr(ip_addr).setPort(port).setFqdn(fqdn).setRelayKeySrc(relay_key_src)
                .setEnforceSrcWss(enforce_src_wss);
    }

    @NonNull
    @Override
    public String toString() {
        return "RelayInfo{" + ip_addr + ":" + port + ", fqdn=" + fqdn + ", wss=" + enforce_src_wss + "}";
    }

    /**
     * Fields never set keep Java defaults: null strings and port 0.
     */
    public static class Builder {
        private String ipAddr;
        private int port;
        private String fqdn;
        private String relayKeySrc;
        private String enforceSrcWss;

        public Builder setIpAddr(String ipAddr) {
            this.ipAddr = ipAddr;
            return this;
        }

        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        public Builder setFqdn(String fqdn) {
            this.fqdn = fqdn;
            return this;
        }

        public Builder setRelayKeySrc(String relayKeySrc) {
            this.relayKeySrc = relayKeySrc;
            return this;
        }

        public Builder setEnforceSrcWss(String enforceSrcWss) {
            this.enforceSrcWss = enforceSrcWss;
            return this;
        }

        public RelayInfo build() {
            return new RelayInfo(this);
        }
    }
}
