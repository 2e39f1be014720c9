// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong;

/** Process-wide client settings from which each account's context is made. */
public class FulongContextGlobal {
    private final String uuid;
    private final UserAgent userAgent;
    private final String deviceName;
    private String proxy;
    private String proxyUser;
    private String proxyPassword;
    private final FeatureSet features;

    public FulongContextGlobal(String uuid, UserAgent userAgent, String deviceName, FeatureSet features) {
        this.uuid = uuid;
        this.userAgent = userAgent;
        this.deviceName = deviceName;
        this.features = features;
    }

    public void setProxy(String proxy, String user, String password) {
        this.proxy = proxy;
        proxyUser = user;
        proxyPassword = password;
    }

    public FeatureSet getFeatures() { return features; }

    public FulongContext createContext() {
        FulongContext c = new FulongContext(uuid, userAgent == null ? null : userAgent.getUserAgent(), deviceName);
        c.setProxy(proxy);
        c.setProxyAuth(proxyUser, proxyPassword);
        return c;
    }
}
