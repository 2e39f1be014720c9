package request;

/** Progress of a device list refresh. */
public enum UsbDeviceListEvent {
    LOADING,
    LOADED,
    ERROR
}
