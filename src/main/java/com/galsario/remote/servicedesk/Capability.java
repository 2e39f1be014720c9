/*
 * Wraps a permission bitmap held as a long and answers whether a given bit index is set. The
 * constructor keeps the raw long for getBitmap and converts it once through BitFlagParser into a
 * BitSet, which every query then reads. The static helpers let callers holding only a long, or
 * possibly no Capability at all, ask the same question.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.FlagChecker;
import com.galsario.remote.utils.BitFlagParser;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.BitSet;

public class Capability implements FlagChecker, Serializable {

    /**
     * Bit indexes passed to isSet; each constant's value is the index it names.
     */
    public static final int CAPABILITY_BIT_8 = 8;
    public static final int CAPABILITY_BIT_9 = 9;
    public static final int CAPABILITY_BIT_16 = 16;
    public static final int CAPABILITY_BIT_15 = 15;
    public static final int CAPABILITY_BIT_17 = 17;
    public static final int CAPABILITY_BIT_18 = 18;
    public static final int CAPABILITY_BIT_19 = 19;
    public static final int CAPABILITY_BIT_20 = 20;
    public static final int CAPABILITY_BIT_21 = 21;
    public static final int CAPABILITY_BIT_23 = 23;
    public static final int CAPABILITY_BIT_24 = 24;
    public static final int CAPABILITY_BIT_22 = 22;

    public static final int CAPABILITY_BIT_5 = 5;
    public static final int CAPABILITY_BIT_3 = 3;

    public static final int CAPABILITY_BIT_6 = 6;
    public static final int CAPABILITY_BIT_4 = 4;
    public static final int CAPABILITY_BIT_7 = 7;
    public static final int CAPABILITY_BIT_2 = 2;

    public static final int CAPABILITY_BIT_0 = 0;
    public static final int CAPABILITY_BIT_1 = 1;


    /**
     * Marks int parameters that take one of the bit indexes above; with SOURCE retention it has no
     * effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CapabilityHint {
    }

    /**
     * The value as received, returned unchanged by getBitmap; bitSet is derived from it once and
     * both are final.
     */
    private final long bitmap;
    @NonNull
    private final BitSet bitSet;

    public Capability() {
        this(0L);
    }

    public Capability(long bitmap) {
        this.bitmap = bitmap;
        this.bitSet = BitFlagParser.toBitSet(bitmap);
    }

    /**
     * Builds a throwaway Capability for a single lookup, so repeated checks against one bitmap
     * repeat the conversion.
     */
    public static boolean hasBitmapPermission(long bitmap, @CapabilityHint int capabilityHint) {
        Capability capability = new Capability(bitmap);
        return capability.isSet(capabilityHint);
    }

    /**
     * A null capability yields defaultPermission instead of a lookup.
     */
    public static boolean hasPermissionOrDefault(@Nullable Capability capability, int capabilityHint, boolean defaultPermission) {
        return capability != null ? capability.isSet(capabilityHint) : defaultPermission;
    }

    @Override
    public boolean isSet(@CapabilityHint int capabilityHint) {
        return bitSet.get(capabilityHint);
    }

    public long getBitmap() {
        return bitmap;
    }

    public boolean hasBaseCapability() {
        return isSet(CAPABILITY_BIT_0);
    }
}
