/*
 * Identifies a device by a "vvvv:pppp:serial" key and bases matching, equality, hashing and
 * toString on that key. Two rules, or a rule and a device, agree exactly when vendor, product and
 * serial all agree.
 */
package com.galsario.remote.usb;

import com.galsario.usb.UsbDeviceInfo;

import java.util.Objects;

/**
 * A device the user chose to redirect automatically, identified by vendor, product and serial.
 */
public class UsbRedirectRule {
    public final int vendorId;
    public final int productId;
    public final String serial;

    public UsbRedirectRule(int vendorId, int productId, String serial) {
        this.vendorId = vendorId;
        this.productId = productId;
        // Storing a null serial as "" keeps the text "null" out of the key. Devices that report no
        // serial all get the same empty tail.
        this.serial = serial != null ? serial : "";
    }

    public UsbRedirectRule(UsbDeviceInfo device) {
        this(device.getVendorId(), device.getProductId(), device.getSerialNumber());
    }

    public static String keyOf(UsbDeviceInfo device) {
        return new UsbRedirectRule(device).getKey();
    }

    public String getKey() {
        // Ids print as four lower-case hex digits: vendor 0x1A2B, product 0x3C and serial "X1"
        // give "1a2b:003c:X1". The serial is compared case-sensitively.
        return String.format("%04x:%04x:%s", vendorId, productId, serial);
    }

    public boolean matches(UsbDeviceInfo device) {
        // Builds a throwaway rule from the device and compares keys; a null device never matches.
        return device != null && getKey().equals(keyOf(device));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UsbRedirectRule && getKey().equals(((UsbRedirectRule) o).getKey());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getKey());
    }

    @Override
    public String toString() {
        return "UsbRedirectRule{" + getKey() + '}';
    }
}
