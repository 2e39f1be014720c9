package com.galsario.remote.utils;

import java.math.BigInteger;
import java.util.BitSet;

/**
 * Flag sets travel as hexadecimal text: bit i of the number is flag i ("5" sets flags 0 and 2).
 */
public final class BitFlagParser {
    private BitFlagParser() {
    }

    /** Null for null, empty or non-hex text. */
    public static BitSet parse(String hex) {
        if (hex == null || hex.trim().isEmpty()) {
            return null;
        }
        try {
            BigInteger value = new BigInteger(hex.trim(), 16);
            if (value.signum() < 0) {
                return null;
            }
            BitSet bits = new BitSet(value.bitLength());
            for (int i = 0; i < value.bitLength(); i++) {
                if (value.testBit(i)) {
                    bits.set(i);
                }
            }
            return bits;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static BitSet toBitSet(String hex) {
        return parse(hex);
    }

    public static BitSet toBitSet(long value) {
        return BitSet.valueOf(new long[]{value});
    }

    public static int toInt(BitSet bits) {
        long[] words = bits == null ? new long[0] : bits.toLongArray();
        return words.length == 0 ? 0 : (int) words[0];
    }

    /** Hex text of the set, "0" for an empty or null set. */
    public static String bitSetToString(BitSet bits) {
        BigInteger value = BigInteger.ZERO;
        if (bits != null) {
            for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
                value = value.setBit(i);
            }
        }
        return value.toString(16);
    }

    public static String fromBitSet(BitSet bits) {
        return bitSetToString(bits);
    }

    /** The indexes 0..count-1, to pair with {@link #getValues}. */
    public static int[] getIndexes(BitSet bits, int count) {
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            indexes[i] = i;
        }
        return indexes;
    }

    public static boolean[] getValues(BitSet bits, int count) {
        boolean[] values = new boolean[count];
        for (int i = 0; i < count; i++) {
            values[i] = bits != null && bits.get(i);
        }
        return values;
    }
}
