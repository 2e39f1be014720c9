package com.galsario.usb;

/**
 * Java side of the native VHCI server (lib srusbserver): listens on a local TCP port for the
 * session's virtual host controller and reports device events back.
 */
public class SRUsbServerJNI {
    static {
        System.loadLibrary("srusbserver");
    }

    public interface EventListener {
        void onServerEvent(int event, String deviceId);
    }

    public static final int EVENT_DEVICE_ATTACHED = 1;
    public static final int EVENT_DEVICE_DETACHED = 2;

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

    /** Called from native code. */
    private void onNativeEvent(int event, String deviceId) {
        EventListener listener = eventListener;
        if (listener != null) {
            listener.onServerEvent(event, deviceId);
        }
    }

    private native int nativeStart(int port);

    private native void nativeStop();
}
