/*
 * Converts between bytes and text: UTF-8 decoding, plus lower-case hex encoding and decoding where
 * each byte is two digits, high nibble first.
 */
package com.galsario.remote.utils;

public final class HexUtils {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtils() {
    }

    /** The text the bytes carry (UTF-8), as the engine hands chat lines and relay answers. */
    public static String bytesToString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The byte is signed, so the shift sign-extends and the 0xf mask keeps one nibble;
            // (byte) 0xA5 is -91, >> 4 gives -6, & 0xf gives 10 ('a'), and the low nibble 5 yields
            // "a5".
            out[2 * i] = DIGITS[(bytes[i] >> 4) & 0xf];
            out[2 * i + 1] = DIGITS[bytes[i] & 0xf];
        }
        return new String(out);
    }

    /** Throws IllegalArgumentException on odd length or a non-hex digit. */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts both letter cases and returns -1 for anything else, which
            // the next check turns into an exception; "FF" gives 255, and the cast stores it as
            // (byte) -1.
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("bad hex digit");
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
