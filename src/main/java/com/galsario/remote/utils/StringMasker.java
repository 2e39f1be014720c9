package com.galsario.remote.utils;

public final class StringMasker {
    private StringMasker() {
    }

    /** Every character replaced by the mask character; "" for null. */
    public static String mask(String text, char mask) {
        if (text == null) {
            return "";
        }
        char[] out = new char[text.length()];
        java.util.Arrays.fill(out, mask);
        return new String(out);
    }
}
