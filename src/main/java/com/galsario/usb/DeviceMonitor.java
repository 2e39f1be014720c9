package com.galsario.usb;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Shared by the daemon and the VHCI server: knows whether the daemon runs and which devices the
 * server reports as attached to a session.
 */
public class DeviceMonitor implements SRUsbServerJNI.EventListener {
    private volatile SRUsbJNI usbJni;
    private final Set<String> attached = new LinkedHashSet<>();

    public void setUsbJni(SRUsbJNI usbJni) {
        this.usbJni = usbJni;
    }

    public boolean isDaemonRunning() {
        return usbJni != null;
    }

    public synchronized List<String> getAttachedDevices() {
        return new ArrayList<>(attached);
    }

    @Override
    public synchronized void onServerEvent(int event, String deviceId) {
        if (event == SRUsbServerJNI.EVENT_DEVICE_ATTACHED) {
            attached.add(deviceId);
        } else if (event == SRUsbServerJNI.EVENT_DEVICE_DETACHED) {
            attached.remove(deviceId);
        }
    }
}
