// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

/** How much of each computer the server list carries. */
public final class ServerListTask {
    private ServerListTask() {
    }

    public enum DisplayMode { DETAIL, SIMPLE, COMPACT }
}
