// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong;

/** Whether the device has a network; tasks fail at once without one. */
public class NetworkState {
    private static final NetworkState INSTANCE = new NetworkState();
    private volatile boolean available = true;

    public static NetworkState getInstance() { return INSTANCE; }
    public void setAvailable(boolean available) { this.available = available; }
    public boolean isAvailable() { return available; }
}
