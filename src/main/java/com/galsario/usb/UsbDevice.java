/*
 * Immutable description of one USB device, filled in through the nested Builder and then read
 * through its public final fields. Each build copies the builder's current values, so a builder
 * can keep changing and build again without touching devices it already made. Fields that were
 * never set stay 0, null or false.
 */
package com.galsario.usb;

/** A USB device as the daemon and the tracking side describe it. */
public class UsbDevice {
    /**
     * Several fields take other names than their builder setters: subclass comes from subClazz,
     * usbVersion from bcdUsb, interfaces from interfaceCount and configurations from
     * configurationCount.
     */
    public final int vendorId, productId, clazz, subclass, protocol, bcdDevice, usbVersion;
    public final int interfaces, configurations;
    public final String vendorName, productName, serial, serialId, hardwareId, manufacturer;
    public final boolean hostV2, ableToAccess;

    private UsbDevice(Builder b) {
        vendorId = b.vendorId;
        productId = b.productId;
        clazz = b.clazz;
        subclass = b.subClazz;
        protocol = b.protocol;
        bcdDevice = b.bcdDevice;
        usbVersion = b.bcdUsb;
        interfaces = b.interfaceCount;
        configurations = b.configurationCount;
        vendorName = b.vendorName;
        productName = b.productName;
        serial = b.serial;
        serialId = b.serialId;
        hardwareId = b.hardwareId;
        manufacturer = b.manufacturer;
        hostV2 = b.hostV2;
        ableToAccess = b.ableToAccess;
    }

    /**
     * Prefers serial and falls back to serialId only when serial is null; an empty serial is still
     * returned as is, and when both are null the result is null.
     */
    public String getSerialNumber() {
        return serial != null ? serial : serialId;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Every setter returns this so calls chain, and calling the same setter twice keeps the last
     * value.
     */
    public static class Builder {
        private int vendorId, productId, clazz, subClazz, protocol, bcdDevice, bcdUsb;
        private int interfaceCount, configurationCount;
        private String vendorName, productName, serial, serialId, hardwareId, manufacturer;
        private boolean hostV2, ableToAccess;

        public Builder vendorId(int v) { vendorId = v; return this; }
        public Builder productId(int v) { productId = v; return this; }
        public Builder vendorName(String v) { vendorName = v; return this; }
        public Builder productName(String v) { productName = v; return this; }
        public Builder serial(String v) { serial = v; return this; }
        public Builder serialId(String v) { serialId = v; return this; }
        public Builder hardwareId(String v) { hardwareId = v; return this; }
        public Builder clazz(int v) { clazz = v; return this; }
        public Builder subClazz(int v) { subClazz = v; return this; }
        public Builder protocol(int v) { protocol = v; return this; }
        public Builder bcdDevice(int v) { bcdDevice = v; return this; }
        public Builder bcdUsb(int v) { bcdUsb = v; return this; }
        public Builder interfaceCount(int v) { interfaceCount = v; return this; }
        public Builder configurationCount(int v) { configurationCount = v; return this; }
        public Builder hostV2(boolean v) { hostV2 = v; return this; }
        public Builder ableToAccess(boolean v) { ableToAccess = v; return this; }
        public Builder manufacturer(String v) { manufacturer = v; return this; }

        public UsbDevice build() {
            return new UsbDevice(this);
        }
    }
}
