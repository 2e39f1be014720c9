package com.galsario.usb.service;

import android.hardware.usb.UsbDevice;

/**
 * Interface for filtering USB devices based on a criteria.
 * - Check if a {@link UsbDevice} is supported
 * - Check if a {@link UsbDevice} is blacklisted
 */
public interface UsbDeviceFilter {

    /**
     * Checks whether the given {@link UsbDevice} is supported
     * according to the filter's criteria.
     *
     * @param device the {@link UsbDevice} to check; may be {@code null}
     * @return {@code true} if the device is supported, {@code false} otherwise
     */
    boolean isSupported(UsbDevice device);

    /**
     * Checks whether the given {@link UsbDevice} is explicitly blacklisted.
     *
     * @param device the {@link UsbDevice} to check; may be {@code null}
     * @return {@code true} if the device is blacklisted, {@code false} otherwise
     */
    boolean isBlacklisted(UsbDevice device);
}
