/*
 * Immutable record of one exported device whose identity is its hardware id alone: equals and
 * hashCode ignore every other field, so an attached and a detached copy of the same device are
 * equal and replace each other in sets and maps. withVhci derives such a copy with only the
 * attachment changed.
 */
package com.galsario.usb;

import java.util.Objects;

/**
 * A device exported by the local USB daemon, as the monitor lists it. vhciId names the session
 * VHCI the device is attached to, or is null while it is not attached.
 */
public class UsbDeviceInfo {

    /**
     * Access rule for a device: AUTO and MANUAL both count as allowed, while only AUTO passes
     * isAutoAllowed.
     */
    public enum Policy {
        AUTO,
        MANUAL,
        DENIED;

        public boolean isAllowed() {
            return this != DENIED;
        }

        public boolean isAutoAllowed() {
            return this == AUTO;
        }
    }

    private final String hardwareId;
    private final int vendorId;
    private final int productId;
    private final int deviceClass;
    private final String productName;
    private final String serialNumber;
    private final Integer vhciId;
    private final Policy policy;

    public UsbDeviceInfo(String hardwareId, int vendorId, int productId, int deviceClass,
                         String productName, String serialNumber, Integer vhciId, Policy policy) {
        this.hardwareId = hardwareId;
        this.vendorId = vendorId;
        this.productId = productId;
        this.deviceClass = deviceClass;
        this.productName = productName;
        this.serialNumber = serialNumber;
        this.vhciId = vhciId;
        // A null policy becomes MANUAL, so getPolicy never returns null.
        this.policy = policy != null ? policy : Policy.MANUAL;
    }

    public UsbDeviceInfo withVhci(Integer vhciId) {
        return new UsbDeviceInfo(hardwareId, vendorId, productId, deviceClass, productName, serialNumber, vhciId, policy);
    }

    public String getId() {
        return hardwareId;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getProductId() {
        return productId;
    }

    public int getDeviceClass() {
        return deviceClass;
    }

    public String getProductName() {
        return productName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public Integer getVhciId() {
        return vhciId;
    }

    public Policy getPolicy() {
        return policy;
    }

    /**
     * Falls back to the ids in four-digit lowercase hex when the product name is null or empty;
     * vendorId 4660 with productId 171 gives 1234:00ab.
     */
    public String getDisplayName() {
        return productName != null && !productName.isEmpty()
                ? productName : String.format("%04x:%04x", vendorId, productId);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UsbDeviceInfo && Objects.equals(hardwareId, ((UsbDeviceInfo) o).hardwareId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(hardwareId);
    }

    @Override
    public String toString() {
        return "UsbDeviceInfo{" + hardwareId + ", " + getDisplayName() + ", vhci=" + vhciId + '}';
    }
}
