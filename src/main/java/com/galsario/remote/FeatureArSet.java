/*
 * Answers flag queries from a string of flags, which BitFlagParser turns into a BitSet each time
 * isSet runs; the FLAG_ constants are bit indexes.
 */
package com.galsario.remote;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.BitFlagParser;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.BitSet;

public class FeatureArSet implements FlagChecker {
    public static final int FLAG_0 = 0;
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;


    private final String flags;

    public FeatureArSet(@Nullable String flags) {
        this.flags = flags;
    }

    /**
     * The string is parsed again on every call and nothing is cached; a null BitSet from the
     * parser makes every flag read false.
     */
    static boolean isFlagSet(@Nullable String flags, int flag) {
        final BitSet bitSet = BitFlagParser.toBitSet(flags);
        if (bitSet != null) {
            return bitSet.get(flag);
        }
        return false;
    }

    @Override
    public boolean isSet(int flag) {
        return isFlagSet(flags, flag);
    }


    @Retention(RetentionPolicy.SOURCE)
    @interface FlagDef {
    }
}
