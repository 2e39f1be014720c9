package com.galsario.remote.utils;

public final class CommonUtils {
    private CommonUtils() {
    }

    /** The value with its sign bit cleared, so ids built from it are never negative. */
    public static long convert(long value) {
        return value & Long.MAX_VALUE;
    }
}
