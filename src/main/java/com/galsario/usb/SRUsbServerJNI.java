package com.galsario.usb;

import java.util.Arrays;
import java.util.List;

/**
 * Java side of the native VHCI server (lib srusbserver): listens on a local TCP port for the
 * session's virtual host controller and reports device events back.
 */
public class SRUsbServerJNI {
    static {
        System.loadLibrary("srusbserver");
    }

    /** Events the native server reports; the device list always comes whole. */
    public interface EventListener {
        void onDevicesChanged(List<UsbDeviceInfo> devices);

        void onAccessResult(UsbDevice device, int result, int vhciId);

        void onPermissionResult(UsbDevice device, int result, int vhciId);
    }

    private static SRUsbServerJNI instance;

    private DeviceMonitor deviceMonitor;
    private EventListener eventListener;

    public static synchronized SRUsbServerJNI getInstance() {
        if (instance == null) {
            instance = new SRUsbServerJNI();
        }
        return instance;
    }

    /** Returns the port the server listens on (port 0 picks one), or a negative value on failure. */
    public int start(int port) {
        return nativeStart(port);
    }

    public void stop() {
        nativeStop();
    }

    public void setDeviceMonitor(DeviceMonitor deviceMonitor) {
        this.deviceMonitor = deviceMonitor;
    }

    public DeviceMonitor getDeviceMonitor() {
        return deviceMonitor;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /** Asks the server to report its device list again; false when it is not running. */
    public boolean refresh() {
        return nativeRefresh();
    }

    /** Called from native code with every exported device. */
    private void onNativeDevices(UsbDeviceInfo[] devices) {
        EventListener listener = eventListener;
        if (listener != null) {
            listener.onDevicesChanged(Arrays.asList(devices));
        }
    }

    /** Called from native code when the daemon opened (access) or was granted (permission) a device. */
    private void onNativeResult(boolean permission, UsbDevice device, int result, int vhciId) {
        EventListener listener = eventListener;
        if (listener == null) return;
        if (permission) listener.onPermissionResult(device, result, vhciId);
        else listener.onAccessResult(device, result, vhciId);
    }

    private native boolean nativeRefresh();

    private native int nativeStart(int port);

    private native void nativeStop();
}
