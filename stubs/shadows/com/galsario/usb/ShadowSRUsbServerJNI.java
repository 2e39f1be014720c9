// Stands in for the native VHCI server behind com.galsario.usb.SRUsbServerJNI (libsrusbserver.so):
// start answers the requested port (port 0 gets 7501), refresh reports the devices in `devices`.
package com.galsario.usb;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(SRUsbServerJNI.class)
public class ShadowSRUsbServerJNI {
    public static volatile int port = -1;
    public static final List<UsbDeviceInfo> devices = new ArrayList<>();

    @RealObject
    private SRUsbServerJNI realObject;

    @Implementation
    protected int nativeStart(int requested) {
        port = requested > 0 ? requested : 7501;
        return port;
    }

    @Implementation
    protected void nativeStop() {
        port = -1;
    }

    @Implementation
    protected boolean nativeRefresh() {
        if (port < 0) return false;
        ReflectionHelpers.callInstanceMethod(realObject, "onNativeDevices",
                ClassParameter.from(UsbDeviceInfo[].class, devices.toArray(new UsbDeviceInfo[0])));
        return true;
    }
}
