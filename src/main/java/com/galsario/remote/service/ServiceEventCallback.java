/*
 * Declares a single callback that receives an integer service id.
 */
package com.galsario.remote.service;

public interface ServiceEventCallback {
    void onEvent(int serviceId);
}
