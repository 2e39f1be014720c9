// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongSSServerInfoJson {
    public String name;
    public String osVersion;
    public String publicIp;
    public String onlineSince;
    public String offlineSince;
    public LastSessions lastSessions;
    public String getName() { return name; }
    public String getOsVersion() { return osVersion; }
    public String getPublicIp() { return publicIp; }
    public String getOnlineSince() { return onlineSince; }
    public String getOfflineSince() { return offlineSince; }
    public LastSessions getLastSessions() { return lastSessions; }
    public static class LastSessions {
        public Session remote;
        public Session getRemote() { return remote; }
        public static class Session {
            public String connectedAt;
            public String getConnectedAt() { return connectedAt; }
        }
    }
}
