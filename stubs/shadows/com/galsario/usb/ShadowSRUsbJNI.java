// Stands in for the native USB daemon library behind com.galsario.usb.SRUsbJNI (libsrusb.so):
// start/stop only flip a running flag; no device fds are served.
package com.galsario.usb;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SRUsbJNI.class)
public class ShadowSRUsbJNI {
    public static volatile boolean running;

    @Implementation
    protected boolean nativeStart(String dataDir) {
        running = true;
        return true;
    }

    @Implementation
    protected void nativeStop() {
        running = false;
    }
}
