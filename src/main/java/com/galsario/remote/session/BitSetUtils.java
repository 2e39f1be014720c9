/*
 * Reads one bit from a possibly null BitSet, returning the caller's default only when the set
 * itself is null.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

import java.util.BitSet;

public final class BitSetUtils {
    public static boolean getBitOrDefault(@Nullable BitSet bitSet, int index, boolean defaultValue) {
        if (bitSet == null) {
            return defaultValue;
        }
        return bitSet.get(index);
    }
}
