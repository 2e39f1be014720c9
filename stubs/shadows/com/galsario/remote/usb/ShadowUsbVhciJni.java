// Stands in for the session library's native VHCI behind com.galsario.remote.usb.UsbVhciJni:
// connect/disconnect and attach/detach succeed and are reported back as the native side would
// (a connection is reported later, from the main looper, as the native thread reports it after the call).
package com.galsario.remote.usb;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import request.UsbAttachStatus;

@Implements(UsbVhciJni.class)
public class ShadowUsbVhciJni {
    public boolean connected;
    public final Set<String> attached = new LinkedHashSet<>();

    @RealObject
    private UsbVhciJni realObject;

    private void connection(boolean on) {
        connected = on;
        ReflectionHelpers.callInstanceMethod(realObject, "onNativeConnection", ClassParameter.from(boolean.class, on));
    }

    private void status(String id, UsbAttachStatus status) {
        ReflectionHelpers.callInstanceMethod(realObject, "onNativeRequestStatus",
                ClassParameter.from(int.class, 0), ClassParameter.from(String.class, id),
                ClassParameter.from(int.class, status.ordinal()), ClassParameter.from(int.class, 0));
    }

    @Implementation
    protected void nativeConnect(long handle) {
        new Handler(Looper.getMainLooper()).post(() -> connection(true));
    }

    @Implementation
    protected void nativeDisconnect(long handle) {
        attached.clear();
        connection(false);
    }

    @Implementation
    protected void nativeAttach(long handle, String hardwareId) {
        attached.add(hardwareId);
        status(hardwareId, UsbAttachStatus.ATTACHED);
    }

    @Implementation
    protected void nativeDetach(long handle, String hardwareId) {
        attached.remove(hardwareId);
        status(hardwareId, UsbAttachStatus.DETACHED);
    }
}
