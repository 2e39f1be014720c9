// Stands in for the session library's native VHCI behind com.galsario.remote.usb.UsbVhciJni:
// keeps the connected flag and the attached hardware ids in memory.
package com.galsario.remote.usb;

import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UsbVhciJni.class)
public class ShadowUsbVhciJni {
    public boolean connected;
    public final Set<String> attached = new LinkedHashSet<>();

    @Implementation
    protected void nativeConnect(long handle) {
        connected = true;
    }

    @Implementation
    protected void nativeDisconnect(long handle) {
        connected = false;
        attached.clear();
    }

    @Implementation
    protected void nativeAttach(long handle, String hardwareId) {
        if (connected) attached.add(hardwareId);
    }

    @Implementation
    protected void nativeDetach(long handle, String hardwareId) {
        attached.remove(hardwareId);
    }
}
