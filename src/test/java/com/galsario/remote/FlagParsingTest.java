/*
 * Checks BitFlagParser's conversion between hexadecimal text and BitSet, and the FeatureArSet and
 * AuthFlags sets built from text or ints.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galsario.remote.utils.BitFlagParser;

import java.util.BitSet;

import org.junit.Test;

/** Flag sets arrive as hexadecimal text or as ints; bit i is flag i. */
public class FlagParsingTest {

    @Test
    public void hexFlagTextSetsTheMatchingBits() {
        // Hex "5" is binary 101, so flags 0 and 2 are set and flag 1 is not.
        FeatureArSet flags = new FeatureArSet("5");
        assertTrue(flags.isSet(FeatureArSet.FLAG_0));
        assertFalse(flags.isSet(FeatureArSet.FLAG_1));
        assertTrue(flags.isSet(FeatureArSet.FLAG_2));
        // "1f0" = bits 4..8
        assertTrue(new FeatureArSet("1F0").isSet(8));
        // unparsable or missing text sets nothing
        assertFalse(new FeatureArSet("zz").isSet(0));
        assertFalse(new FeatureArSet(null).isSet(0));
        // Empty text gives null rather than an empty set, while the constructors above treat bad
        // or null text as having no flags.
        assertNull(BitFlagParser.parse(""));
    }

    @Test
    public void flagsRoundTripThroughTextAndInt() {
        BitSet bits = new BitSet();
        bits.set(1);
        // Bit 70 lies past 64, so the round trip covers sets wider than a single long.
        bits.set(70);
        assertEquals(bits, BitFlagParser.parse(BitFlagParser.bitSetToString(bits)));
        // An empty set prints as "0" rather than as empty text, which parse would turn into null.
        assertEquals("0", BitFlagParser.bitSetToString(new BitSet()));

        AuthFlags auth = new AuthFlags(5);
        assertTrue(auth.isSet(AuthFlags.FLAG_SPID));
        assertFalse(auth.isSet(AuthFlags.FLAG_SSO));
        assertEquals(5, auth.toInt());
        // 5 is binary 101, which sets FLAG_SPID but not FLAG_SSO. withSso gives 2, binary 10, so
        // it sets bit 1 alone.
        assertEquals(2, AuthFlags.withSso().toInt());
    }
}
