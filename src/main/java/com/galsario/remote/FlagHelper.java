/*
 * Tests a flag through any FlagChecker and falls back to the given default when there is no
 * checker, so a null checker with default true gives true.
 */
package com.galsario.remote;

import androidx.annotation.Nullable;

public final class FlagHelper {
    public static boolean isFlagSetOrDefault(@Nullable FlagChecker flags, int flag, boolean def) {
        if (flags != null) {
            return flags.isSet(flag);
        }
        return def;
    }
}
