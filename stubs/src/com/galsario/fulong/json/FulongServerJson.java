// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

import java.util.List;
import com.galsario.fulong.FeatureSet;

public class FulongServerJson {
    public Integer accessPermission;
    public FeatureSet capability;
    public String devUUID;
    public FulongServerExtraInfoJson extraInfo;
    public String name;
    public List<FulongNetworkInterfaceJson> networkInterfaces;
    public String os;
    public int pubPort;
    public String pupIp;
    public FulongQuicInterface quicInterface;
    public String rdsUuid;
    public FulongRelayInfoJson.FulongRelayJson relayInterface;
    /** The computer's server (OS) type: 5 Windows, 3 macOS, 2 and 4 Linux. */
    public int srsType;
    /** The computer's connection type (ServerInfo's type): 0 a desktop host, 8 an SSH server. */
    public int connType;
    public String version;
    public String shareToken;
    public String spid;
    public String osVersion;
    public Integer groupId;
    public Integer getAccessPermission() { return accessPermission; }
    public FeatureSet getCapability() { return capability; }
    public String getDevUUID() { return devUUID; }
    public FulongServerExtraInfoJson getExtraInfo() { return extraInfo; }
    public String getName() { return name; }
    public List<FulongNetworkInterfaceJson> getNetworkInterfaces() { return networkInterfaces; }
    public String getOs() { return os; }
    public int getPubPort() { return pubPort; }
    public String getPupIp() { return pupIp; }
    public FulongQuicInterface getQuicInterface() { return quicInterface; }
    public String getRdsUuid() { return rdsUuid; }
    public FulongRelayInfoJson.FulongRelayJson getRelayInterface() { return relayInterface; }
    public int getSrsType() { return srsType; }
    public int getConnType() { return connType; }
    public String getVersion() { return version; }
    public String getShareToken() { return shareToken; }
    public String getSpid() { return spid; }
    public String getOsVersion() { return osVersion; }
    /** The account group the computer is in; null (or 0) for the default group. */
    public Integer getGroupId() { return groupId; }
    public static class FulongQuicInterface {
        public String fqdn;
        public String ipAddr;
        public int port;
        public String getFqdn() { return fqdn; }
        public String getIpAddr() { return ipAddr; }
        public int getPort() { return port; }
    }
}
