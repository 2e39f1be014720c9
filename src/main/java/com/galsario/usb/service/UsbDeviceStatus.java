package com.galsario.usb.service;

/** Redirection state of a local USB device. */
public final class UsbDeviceStatus {
    public enum State {
        DETACHED,
        ATTACHING,
        ATTACHED,
        DETACHING
    }

    private UsbDeviceStatus() {
    }
}
