// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong;

public class ServerFeatures extends FeatureSet {
    public static final int FEATURE_RELAY = 1;

    public boolean isRelayEnabled() { return contains(FEATURE_RELAY); }
}
