// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.tracking;

import java.net.URL;

/** Tracking settings of the library: on/off, proxy, user agent, server and the common event. */
public class FulongTracking {
    private static final FulongTracking INSTANCE = new FulongTracking();
    private final FulongTrackingEvent event = new FulongTrackingEvent();
    private boolean enabled;
    private String userAgent;
    private URL serverUrl;

    public static FulongTracking getInstance() { return INSTANCE; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    public void setProxy(boolean enabled, String host, String port) { TrackingClient.getInstance().setProxy(enabled, host, port); }
    public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
    public void setServerUrl(URL url) { serverUrl = url; }
    public URL getServerUrl() { return serverUrl; }
    public FulongTrackingEvent getEvent() { return event; }
}
