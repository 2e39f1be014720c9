// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.tracking;

/** The fields sent with every tracking event. */
public class FulongTrackingEvent {
    private String uuid, versionCode, appSrc, osVer, clientVer;

    public void setUuid(String v) { uuid = v; }
    public void setVersionCode(String v) { versionCode = v; }
    public void setAppSrc(String v) { appSrc = v; }
    public void setOsVer(String v) { osVer = v; }
    public void setClientVer(String v) { clientVer = v; }
    public String getUuid() { return uuid; }
    public String getVersionCode() { return versionCode; }
    public String getAppSrc() { return appSrc; }
    public String getOsVer() { return osVer; }
    public String getClientVer() { return clientVer; }
}
