// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongRelayInfoJson {
    public FulongRelayJson relayInfo;
    public FulongRelayJson getRelayInfo() { return relayInfo; }
    public static class FulongRelayJson {
        public String fqdn;
        public String ipAddr;
        public int port;
        public String relayKeySrc;
        public String getFqdn() { return fqdn; }
        public String getIpAddr() { return ipAddr; }
        public int getPort() { return port; }
        public String getRelayKeySrc() { return relayKeySrc; }
    }
}
