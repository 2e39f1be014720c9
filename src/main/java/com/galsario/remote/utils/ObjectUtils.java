package com.galsario.remote.utils;

import java.util.Arrays;
import java.util.Objects;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isEqualArray(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /** Ids match only when both are present; two missing ids are not the same id. */
    public static boolean isSameId(String a, String b) {
        return a != null && !a.isEmpty() && a.equalsIgnoreCase(b);
    }

    /** Strings match case-insensitively; null and "" count as the same. */
    public static boolean isSameString(String a, String b) {
        if (a == null || a.isEmpty()) {
            return b == null || b.isEmpty();
        }
        return a.equalsIgnoreCase(b);
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }

    public static String makeKey(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) {
            if (sb.length() > 0) {
                sb.append('_');
            }
            sb.append(p);
        }
        return sb.toString();
    }
}
