package com.galsario.usb;

import android.content.Context;

/**
 * Java side of the native USB daemon (lib srusb): start/stop the daemon that receives device fds
 * over the local socket com.galsario.usb.service.localsocket.
 */
public class SRUsbJNI {
    static {
        System.loadLibrary("srusb");
    }

    private static SRUsbJNI instance;

    private final String dataDir;

    private SRUsbJNI(Context context) {
        dataDir = context.getApplicationInfo().dataDir;
    }

    public static synchronized SRUsbJNI getInstance(Context context) {
        if (instance == null) {
            instance = new SRUsbJNI(context);
        }
        return instance;
    }

    public boolean start() {
        return nativeStart(dataDir);
    }

    public void stop() {
        nativeStop();
    }

    private native boolean nativeStart(String dataDir);

    private native void nativeStop();
}
