package com.galsario.usb;

/**
 * A session's virtual USB host controller: it connects to the local VHCI server and attaches or
 * detaches local devices (by hardware id) to the remote side.
 */
public interface UsbVhci {
    void bindMonitor(DeviceMonitor monitor);

    void connect();

    void disconnect();

    void attachDevice(String hardwareId);

    void detachDevice(String hardwareId);
}
