package com.galsario.remote.session;

import androidx.annotation.Nullable;

import java.util.BitSet;

/**
 * Reads and writes single permission/feature bits of a session's BitSet.
 */
public final class SessionFlags {
    private SessionFlags() {
    }

    /**
     * The bit's value; defaultValue only for a null set.
     */
    public static boolean get(@Nullable BitSet bits, int index, boolean defaultValue) {
        return BitSetUtils.getBitOrDefault(bits, index, defaultValue);
    }

    public static void set(@Nullable BitSet bits, int index, boolean on) {
        if (bits != null) {
            bits.set(index, on);
        }
    }

    /**
     * Sets the bit and tells whether it changed; a null set never changes.
     */
    public static boolean updateFlag(@Nullable BitSet bits, int index, boolean on) {
        if (bits == null || bits.get(index) == on) {
            return false;
        }
        bits.set(index, on);
        return true;
    }
}
