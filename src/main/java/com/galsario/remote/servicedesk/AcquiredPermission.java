/*
 * Stores technician permissions as a 64-bit mask in which each bit index is one permission.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * Permissions a technician holds on the customer's device (bit flags; 2 = remote control).
 */
public class AcquiredPermission implements Serializable {
    private long value;

    public AcquiredPermission() {
    }

    public AcquiredPermission(@Nullable Long value) {
        this.value = value == null ? 0 : value;
    }

    public AcquiredPermission add(int bit) {
        // Bits must be 0 to 63, since Java masks a long shift to six bits. For example, add(2) on
        // an empty mask gives 4, and returning this allows chaining.
        value |= 1L << bit;
        return this;
    }

    public boolean has(int bit) {
        return (value & (1L << bit)) != 0;
    }

    public long getValue() {
        return value;
    }

    public static boolean getBoolean(@Nullable AcquiredPermission permission, int bit, boolean defValue) {
        return permission == null ? defValue : permission.has(bit);
    }
}
