// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongServiceTokenJson {
    public String aggregatePermission;
    public int category;
    public FulongTokenInfoJson info;
    public RelayControl relayControl;
    public FulongServerJson server;
    public SessionControl sessionControl;
    public SessionNotification sessionNotification;
    public String token;
    public WaterMark waterMark;
    public boolean meshRelay;
    public String getAggregatePermission() { return aggregatePermission; }
    public int getCategory() { return category; }
    public FulongTokenInfoJson getInfo() { return info; }
    public RelayControl getRelayControl() { return relayControl; }
    public FulongServerJson getServer() { return server; }
    public SessionControl getSessionControl() { return sessionControl; }
    public SessionNotification getSessionNotification() { return sessionNotification; }
    public String getToken() { return token; }
    public WaterMark getWaterMark() { return waterMark; }
    public boolean hasMeshRelay() { return meshRelay; }
    public static class FulongTokenInfoJson {
        public String credential;
        public String hostName;
        public String name;
        public String getCredential() { return credential; }
        public String getHostName() { return hostName; }
        public String getName() { return name; }
    }
    public static class RelayControl {
        public String enforceSRCRelay;
    }
    public static class SessionControl {
        public int maxDuration;
        public String initMsg;
        public int warnTime;
        public String warnMsg;
    }
    public static class SessionNotification {
        public Boolean closeBanner;
        public Boolean isTrialTeam;
        public Integer mode;
        public String srcPubIp;
    }
    public static class WaterMark {
        public String text;
        public String srcName;
        public String srcIP;
        public String srcUser;
        public String srsName;
        public String srsIP;
        public String fontSize;
        public String fontColor;
        public String fontBorderColor;
        public String layoutDensity;
    }
}
