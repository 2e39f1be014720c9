/*
 * Lets a component expose its current host and have it replaced.
 */
package com.galsario.remote.lookup;

public interface HostHolder {
    String getHost();
    void setHost(String host);
}
