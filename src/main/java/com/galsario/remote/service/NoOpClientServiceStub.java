/*
 * Implements ClientService.ServiceStatusListener with an empty status callback. asBinder returns
 * one local Binder created per instance.
 */
package com.galsario.remote.service;

import android.os.Binder;
import android.os.IBinder;

public class NoOpClientServiceStub implements ClientService.ServiceStatusListener {
    private final Binder binder = new Binder();

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public void onStatusChanged(StreamerInfo status) {}
}
