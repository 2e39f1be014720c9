/*
 * Answers whether a numbered feature bit is on in a feature-set string, parsing the string with
 * BitFlagParser on every query. FEATURE_0 to FEATURE_19 name the bit indexes passed to isSet, and
 * the string is kept as given with no parsed form cached.
 */
package com.galsario.remote;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.BitFlagParser;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.BitSet;

public class FeatureFlags implements FlagChecker {

    /**
     * May be null; whatever it holds is handed to BitFlagParser.parse on each check.
     */
    private final String featureSet;
    int flag1 = 1;
    int flag2 = 2;
    int flag4 = 4;
    int flag8 = 8;
    int flag16 = 16;
    int flag32 = 32;
    int flag64 = 64;
    int flag128 = 128;
    int flag256 = 256;
    int flag512 = 512;
    int flag1024 = 1024;
    int flag4096 = 4096;
    int flag8192 = 8192;
    int flag16384 = 16384;
    int flag32768 = 32768;
    int flag65536 = 65536;
    int flag131072 = 131072;

    @Retention(RetentionPolicy.SOURCE)
    @interface FeatureFlagsDef {
    }

    public FeatureFlags(@Nullable String featureSet) {
        this.featureSet = featureSet;
    }

    // the feature bit :
    public static final int FEATURE_0 = 0;
    public static final int FEATURE_1 = 1;
    public static final int FEATURE_2 = 2;
    public static final int FEATURE_3 = 3;
    public static final int FEATURE_4 = 4;
    public static final int FEATURE_5 = 5;
    public static final int FEATURE_6 = 6;
    public static final int FEATURE_7 = 7;
    public static final int FEATURE_8 = 8;
    public static final int FEATURE_9 = 9;
    public static final int FEATURE_10 = 10;
    public static final int FEATURE_11 = 11;
    public static final int FEATURE_12 = 12;
    public static final int FEATURE_13 = 13;
    public static final int FEATURE_14 = 14;
    public static final int FEATURE_15 = 15;
    public static final int FEATURE_16 = 16;
    public static final int FEATURE_17 = 17;
    public static final int FEATURE_18 = 18;
    public static final int FEATURE_19 = 19;
    

    /**
     * Static method to check feature flag.
     *
     * @param featureSet feature flag value
     * @param which      which feature to check
     * @return true if feature is set
     */
    static boolean isFeatureSet(@Nullable String featureSet, @FeatureFlagsDef int which) {
        // A null BitSet from the parser makes every feature read as off; otherwise the bit at
        // index which is read, and any index past the highest set bit reads false.
        final BitSet bits = BitFlagParser.parse(featureSet);
        if (bits != null) {
            return bits.get(which);
        }
        return false;
    }

    /**
     * Method to check feature flag
     *
     * @param flag which feature to check
     * @return true if feature is set
     */
    @Override
    public boolean isSet(int flag) {
        // Passes this instance's string to the static check, so the string is parsed again for
        // every flag tested.
        return isFeatureSet(featureSet, flag);
    }
}
