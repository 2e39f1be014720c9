/*
 * Pins down the app's parsing and formatting helpers: URL host and scheme handling, MAC addresses,
 * literal IPv4 and IPv6 checks, version order, hex and team id lists. Each test calls static
 * methods directly, and the local assertThrows counts only IllegalArgumentException as the
 * expected failure.
 */
package com.galsario.remote.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsario.remote.TeamIds;
import com.galsario.remote.TrustStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import validator.IpAddressValidator;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the classes alone, without the app's start
public class ParsingRulesTest {

    @Test
    public void urlsWithoutSchemeGetHttpsAndBadOnesGiveNull() throws Exception {
        // Port and path are dropped: only the host is kept, with or without a scheme, and a blank
        // string gives null.
        assertEquals("api.example.com", TrustStore.getAliasFromUrl("api.example.com:8443/v1"));
        assertEquals("h.example", TrustStore.getAliasFromUrl("http://h.example/x"));
        assertNull(TrustStore.getAliasFromUrl(" "));
        // A string with no scheme gets https put in front.
        assertEquals("https://a.example/p", StringUtils.toUrl("a.example/p").toString());
        assertNull(StringUtils.parseAddress("http://[bad"));
    }

    @Test
    public void macAddressesParseAndFormat() {
        // Dash and colon separators and mixed letter case are both read; formatting gives
        // colon-separated upper case, and null gives an empty string.
        byte[] mac = NetworkUtils.parseMacAddress("0a-1B:2c:3D:4e:FF");
        assertArrayEquals(new byte[]{0x0a, 0x1b, 0x2c, 0x3d, 0x4e, (byte) 0xff}, mac);
        assertEquals("0A:1B:2C:3D:4E:FF", NetworkUtils.formatMacAddress(mac));
        assertEquals("", NetworkUtils.formatMacAddress(null));
        // Three groups are too few, and a group of three hex digits is rejected.
        assertThrows(() -> NetworkUtils.parseMacAddress("0a:1b:2c"));
        assertThrows(() -> NetworkUtils.parseMacAddress("0a:1b:2c:3d:4e:fff"));
    }

    @Test
    public void ipAddressesAreLiteralV4OrV6() {
        assertTrue(IpAddressValidator.isValid("192.168.0.255"));
        assertTrue(IpAddressValidator.isValid("fe80::1"));
        assertTrue(IpAddressValidator.isValid("[::ffff:10.0.0.1]"));
        assertTrue(IpAddressValidator.isValid("2001:db8:0:0:0:0:0:1"));
        assertFalse(IpAddressValidator.isValid("256.1.1.1"));
        assertFalse(IpAddressValidator.isValid("01.2.3"));
        assertFalse(IpAddressValidator.isValid("host.example"));
        assertFalse(IpAddressValidator.isValid("1::2::3"));
        assertFalse(IpAddressValidator.check("relay.example"));
    }

    @Test
    public void versionsCompareNumericallyAndTeamIdsParse() {
        assertTrue(VersionUtils.compare("3.10", "3.9") > 0);
        // Versions compare part by part as numbers, so 3.10 is above 3.9, a trailing zero changes
        // nothing and null sorts below any version.
        assertEquals(0, VersionUtils.compare("3.8", "3.8.0"));
        assertTrue(VersionUtils.compare(null, "1") < 0);
        assertEquals("0aff", HexUtils.bytesToHex(HexUtils.hexToBytes("0AFF")));
        // An odd number of hex digits is refused.
        assertThrows(() -> HexUtils.hexToBytes("abc"));

        // An empty middle field leaves that team id null, but a trailing comma makes the whole
        // parse return null.
        TeamIds ids = TeamIds.parse("5,,7");
        assertEquals(Integer.valueOf(5), ids.stbTeamId);
        assertNull(ids.sosTeamId);
        assertNull(TeamIds.parse("5,6,"));
    }

    /**
     * Any exception of another type propagates and fails the test, and no exception at all raises
     * an AssertionError.
     */
    private static void assertThrows(Runnable r) {
        try {
            r.run();
        } catch (IllegalArgumentException expected) {
            return;
        }
        throw new AssertionError("expected IllegalArgumentException");
    }
}
