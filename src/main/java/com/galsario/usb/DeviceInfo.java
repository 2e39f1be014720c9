/*
 * Immutable description of a USB device, with fields set through Builder and fixed by build. Unset
 * ints are 0, unset strings are null, and state starts as DETACHED.
 */
package com.galsario.usb;

import com.galsario.usb.service.UsbDeviceStatus;

/** A local USB device offered for redirection, with its attach state. */
public class DeviceInfo {
    public final int clazz, vendorId, productId;
    public final String productName, vendorName, hardwareId, serial;
    public final UsbDeviceStatus.State state;

    /**
     * Copies the builder's fields, so changing the builder after build does not alter an earlier
     * result.
     */
    private DeviceInfo(Builder b) {
        clazz = b.clazz;
        vendorId = b.vendorId;
        productId = b.productId;
        productName = b.productName;
        vendorName = b.vendorName;
        hardwareId = b.hardwareId;
        serial = b.serial;
        state = b.state;
    }

    public static class Builder {
        private int clazz, vendorId, productId;
        private String productName, vendorName, hardwareId, serial;
        private UsbDeviceStatus.State state = UsbDeviceStatus.State.DETACHED;

        public Builder clazz(int v) { clazz = v; return this; }
        public Builder vendorId(int v) { vendorId = v; return this; }
        public Builder productId(int v) { productId = v; return this; }
        public Builder productName(String v) { productName = v; return this; }
        public Builder vendorName(String v) { vendorName = v; return this; }
        public Builder hardwareId(String v) { hardwareId = v; return this; }
        public Builder serial(String v) { serial = v; return this; }
        public Builder state(UsbDeviceStatus.State v) { state = v; return this; }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several.
         */
        public DeviceInfo build() {
            return new DeviceInfo(this);
        }
    }
}
