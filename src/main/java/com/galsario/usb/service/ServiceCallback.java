/*
 * Callback contract that receives a Service instance and DaemonState updates; a
 * ServiceCallbackProvider exposes one through getCallback().
 */
package com.galsario.usb.service;

import android.app.Service;

public interface ServiceCallback {

    interface ServiceCallbackProvider {
        ServiceCallback getCallback();
    }

    void onService(Service service);

    void onState(DaemonService.DaemonState state);
}
