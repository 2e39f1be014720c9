/*
 * Formats a long as "0x"-prefixed hex or as unsigned decimal, treating all 64 bits as magnitude:
 * -1 becomes 0xffffffffffffffff and 18446744073709551615.
 */
package com.galsario.remote;

/**
 * @see Long#toHexString(long)
 * @see Long#toUnsignedString(long)
 */
public class LongStrings {
    public static String toHexString(long value) {
        return "0x" + Long.toHexString(value);
    }

    public static String toUnsignedString(long value) {
        return Long.toUnsignedString(value);
    }
}
