package com.galsario.usb.service;

import android.os.IBinder;

import com.galsario.usb.DeviceMonitor;

/** What a client bound in-process gets from DaemonService. */
public interface DaemonCallback {
    IBinder getMessengerBinder();

    DeviceMonitor getDeviceMonitor();
}
