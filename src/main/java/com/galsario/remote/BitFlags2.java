/*
 * Tests bits of one stored int the same way BitFlags does, with a smaller set of index constants;
 * isSet passes the option straight through as a bit index.
 */
package com.galsario.remote;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BitFlags2 implements FlagChecker{
    public static final int BIT_0 = 0;
    public static final int BIT_1 = 1;
    public static final int BIT_2 = 2;
    public static final int BIT_3 = 3;
    public static final int BIT_4 = 4;

    private final int flags;

    public BitFlags2(int flags) {
        this.flags = flags;
    }

    public static boolean isBitSet(int target, int bit) {
        // With a one-bit mask, comparing the result to shift gives the same answer as testing it
        // for non-zero; e.g. target 3 and bit 0 give mask 1, which matches.
        int shift = 1 << bit;
        return (shift & target) == shift;
    }

    @Override
    public boolean isSet(int option) {
        return isBitSet(flags, option);
    }

    /**
     * Source-only retention, so this marker is gone after compilation and changes nothing at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface FlagDef2 {
    }
}
