/*
 * Forms the Java half of a native virtual host controller. connect, disconnect, attach and detach
 * pass nativeHandle, which only native code sets, to natives. Native code calls back the three
 * private @Keep methods to report connection state, per-request results and the redirection
 * status. Those events go to the DeviceMonitor given through bindMonitor and to the
 * RedirectionListener; while either is unset, its events are dropped. Binding the monitor before
 * connect therefore keeps early state reports from being lost.
 */
package com.galsario.remote.usb;

import androidx.annotation.Keep;

import com.galsario.usb.DeviceMonitor;
import com.galsario.usb.UsbVhci;

import request.UsbAttachStatus;

/**
 * Per-session VHCI created by native code (JNILib2.createUsbVhci); its natives live in the
 * session library. The remote side reports the allowed device classes via onRedirectionStatus.
 */
public class UsbVhciJni implements UsbVhci {

    public interface RedirectionListener {
        void onRedirectionStatus(int status);
    }

    @Keep
    private long nativeHandle;
    private DeviceMonitor monitor;
    /**
     * volatile makes a listener set on one thread visible to native callbacks arriving on another.
     */
    private volatile RedirectionListener redirectionListener;

    public void setRedirectionListener(RedirectionListener listener) {
        redirectionListener = listener;
    }

    @Override
    public void bindMonitor(DeviceMonitor monitor) {
        this.monitor = monitor;
    }

    public DeviceMonitor getMonitor() {
        return monitor;
    }

    @Override
    public void connect() {
        nativeConnect(nativeHandle);
    }

    @Override
    public void disconnect() {
        nativeDisconnect(nativeHandle);
    }

    @Override
    public void attachDevice(String hardwareId) {
        nativeAttach(nativeHandle, hardwareId);
    }

    @Override
    public void detachDevice(String hardwareId) {
        nativeDetach(nativeHandle, hardwareId);
    }

    @Keep
    private void onRedirectionStatus(int status) {
        // Reading the field once into a local means a concurrent setRedirectionListener(null)
        // between the check and the call cannot cause a NullPointerException.
        RedirectionListener listener = redirectionListener;
        if (listener != null) {
            listener.onRedirectionStatus(status);
        }
    }

    @Keep
    private void onNativeConnection(boolean connected) {
        // The monitor is read once into a local, as above.
        DeviceMonitor m = monitor;
        if (m != null) {
            m.onVhciState(this, connected);
        }
    }

    /** status is a UsbAttachStatus ordinal; code is the native exec code, 0 when none. */
    @Keep
    private void onNativeRequestStatus(int requestId, String hardwareId, int status, int code) {
        DeviceMonitor m = monitor;
        if (m != null) {
            // The status ordinal indexes UsbAttachStatus.values(), so native code and the enum's
            // order must agree; an out-of-range value throws ArrayIndexOutOfBoundsException. A
            // code of 0 becomes null: (7, id, 2, 0) reports values()[2] with no code.
            m.onRequestStatus(requestId, hardwareId, UsbAttachStatus.values()[status], code != 0 ? code : null);
        }
    }

    private native void nativeConnect(long handle);

    private native void nativeDisconnect(long handle);

    private native void nativeAttach(long handle, String hardwareId);

    private native void nativeDetach(long handle, String hardwareId);
}
