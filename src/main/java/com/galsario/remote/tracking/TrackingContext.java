package com.galsario.remote.tracking;

/**
 * Where and how tracking records are sent: the tracking server URL, user agent, proxy and the
 * sender's TrackingInfo.
 */
public class TrackingContext {
    /** The proxy a tracking request goes through. */
    public static class RequestOption {
        public final boolean proxyEnabled;
        public final String proxyName;
        public final String proxyPassword;

        RequestOption(boolean proxyEnabled, String proxyName, String proxyPassword) {
            this.proxyEnabled = proxyEnabled;
            this.proxyName = proxyName;
            this.proxyPassword = proxyPassword;
        }
    }

    private volatile boolean enabled;
    private volatile String url;
    private volatile String userAgent;
    private volatile RequestOption requestOption = new RequestOption(false, null, null);
    private volatile TrackingInfo trackingInfo = new TrackingInfo();

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public String getUrl() { return url; }
    public void setServerUrl(String url) { this.url = url; }

    public String getUserAgent() { return userAgent; }
    public void setUserAgent(String userAgent) { this.userAgent = userAgent; }

    public void setProxy(boolean enabled, String name, String password) {
        requestOption = new RequestOption(enabled, name, password);
    }

    public RequestOption getRequestOption() { return requestOption; }

    public void setTrackingInfo(TrackingInfo info) { this.trackingInfo = info; }

    /** The Referer base: the sender's TrackingInfo. */
    public CharSequence getReferer() {
        return trackingInfo.toString();
    }
}
