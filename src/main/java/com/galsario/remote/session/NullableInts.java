/*
 * Null-tolerant tests on boxed integers, in which null counts as neither non-zero nor equal to 2.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

public final class NullableInts {

    public static boolean isNonZero(@Nullable Integer value) {
        return value != null && value != 0;
    }

    public static boolean isTwo(@Nullable Integer value) {
        return value != null && 2 == value;
    }
}
