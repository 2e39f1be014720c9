package com.galsario.remote.tracking;

/**
 * Who sends tracking records: app source, client version, platform, OS version, device uuid and
 * app name. toString() is the Referer base.
 */
public class TrackingInfo {
    private Integer appSrc;
    private String clientVer;
    private Integer platform;
    private String osVer;
    private String uuid;
    private String appName;

    public TrackingInfo setAppSrc(int appSrc) { this.appSrc = appSrc; return this; }
    public TrackingInfo setClientVer(String clientVer) { this.clientVer = clientVer; return this; }
    public TrackingInfo setPlatform(int platform) { this.platform = platform; return this; }
    public TrackingInfo setOsVer(String osVer) { this.osVer = osVer; return this; }
    public TrackingInfo setUuid(String uuid) { this.uuid = uuid; return this; }
    public TrackingInfo setAppName(String appName) { this.appName = appName; return this; }

    @Override
    public String toString() {
        return "as=" + TrackingUtil.format(appSrc)
                + ",cv=" + TrackingUtil.format(clientVer)
                + ",pf=" + TrackingUtil.format(platform)
                + ",ov=" + TrackingUtil.format(osVer)
                + ",id=" + TrackingUtil.format(uuid)
                + (appName != null ? ",an=" + appName : "");
    }
}
