/*
 * Wraps one int of option bits and answers FlagChecker queries by testing one bit index; the BIT_
 * constants are bit indexes that callers pass in, not masks.
 */
package com.galsario.remote;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BitFlags implements FlagChecker{
    public static final int BIT_0 = 0;
    public static final int BIT_1 = 1;
    public static final int BIT_2 = 2;
    public static final int BIT_3 = 3;
    public static final int BIT_4 = 4;
    public static final int BIT_5 = 5;
    public static final int BIT_14 = 14;
    public static final int BIT_15 = 15;
    public static final int BIT_16 = 16;
    private final int flags;

    public BitFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Builds a one-bit mask and tests it; e.g. target 10 (binary 1010) gives true for bit 1 (mask
     * 2) and false for bit 2 (mask 4).
     */
    public static boolean isBitSet(int target, int bit) {
        int shift = 1 << bit;
        return (shift & target) == shift;
    }

    @Override
    public boolean isSet(int option) {
        return isBitSet(flags, option);
    }

    /**
     * Source-only retention: the compiler discards this marker, so it has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FlagMask {
    }
}
