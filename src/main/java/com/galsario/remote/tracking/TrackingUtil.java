package com.galsario.remote.tracking;

/**
 * Formatting of tracking parameters: a missing value is written as an empty string.
 */
public class TrackingUtil {
    public static String format(Object value) {
        return value == null ? "" : value.toString();
    }

    public static Integer boolToInt(Boolean value) {
        return value == null ? null : (value ? 1 : 0);
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
