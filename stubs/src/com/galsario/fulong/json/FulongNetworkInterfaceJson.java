// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongNetworkInterfaceJson {
    public String ipAddr;
    public String key;
    public String kind;
    public int port;
    public String getIpAddr() { return ipAddr; }
    public String getKey() { return key; }
    public String getKind() { return kind; }
    public int getPort() { return port; }
}
