// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong;

/** The cloud's server-side features; numbered like the other feature sets. */
public class ServerFeatures extends FeatureSet {
    public static final int RELAY = 1;
    public static final int PROXY = 2;
    public static final int FAVORITE = 19;

    public boolean isRelayEnabled() { return contains(RELAY); }
    public boolean isProxyEnabled() { return contains(PROXY); }
    public boolean isFavoriteEnabled() { return contains(FAVORITE); }
}
