// Stands in for the native VHCI server behind com.galsario.usb.SRUsbServerJNI (libsrusbserver.so):
// start answers the requested port (port 0 gets 7501), stop forgets it.
package com.galsario.usb;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SRUsbServerJNI.class)
public class ShadowSRUsbServerJNI {
    public static volatile int port = -1;

    @Implementation
    protected int nativeStart(int requested) {
        port = requested > 0 ? requested : 7501;
        return port;
    }

    @Implementation
    protected void nativeStop() {
        port = -1;
    }
}
