// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.tracking;

/** Connection settings of the tracking uploads. */
public class TrackingClient {
    private static final TrackingClient INSTANCE = new TrackingClient();
    private boolean proxyEnabled;
    private String proxyHost;
    private String proxyPort;

    public static TrackingClient getInstance() { return INSTANCE; }

    public void setProxy(boolean enabled, String host, String port) {
        proxyEnabled = enabled;
        proxyHost = host;
        proxyPort = port;
    }

    public boolean isProxyEnabled() { return proxyEnabled; }
    public String getProxyHost() { return proxyHost; }
    public String getProxyPort() { return proxyPort; }
}
