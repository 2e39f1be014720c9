// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.tracking;

/** Tracking connection settings as the settings screens change them. */
public final class TrackingManager {
    private static final TrackingManager INSTANCE = new TrackingManager();

    public static TrackingManager getInstance() { return INSTANCE; }

    public void setProxy(boolean enabled, String host, String port) {
        TrackingClient.getInstance().setProxy(enabled, host, port);
    }
}
