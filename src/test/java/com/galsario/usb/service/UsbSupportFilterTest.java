/*
 * Checks UsbSupportFilter's decision from vendor id, product id, device class and optional
 * interface classes, built with allowed class 0x08.
 */
package com.galsario.usb.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The daemon's device filter: blacklist beats whitelist beats class; class 0 defers to the interfaces. */
public class UsbSupportFilterTest {

    @Test
    public void blacklistThenWhitelistThenClasses() {
        UsbSupportFilter filter = new UsbSupportFilter(new int[]{0x08});
        filter.addWhitelist(0x0bda, 0x8153);
        assertTrue(filter.matchesDevice(0x0bda, 0x8153, 0xff, null));
        assertTrue(filter.matchesDevice(0x1234, 0x0001, 0x08, null));
        assertFalse(filter.matchesDevice(0x1234, 0x0001, 0x03, null));
        // With device class 0, the interface classes decide: 0x08 among them matches. The next
        // line shows that class 0 with null interfaces does not.
        assertTrue(filter.matchesDevice(0x1234, 0x0001, 0x00, new int[]{0x03, 0x08}));
        assertFalse(filter.matchesDevice(0x1234, 0x0001, 0x00, null));

        filter.addBlacklist(0x0bda, 0x8153);
        // The blacklisted pair is refused even though it is whitelisted and its class 0x08 is
        // allowed.
        assertFalse(filter.matchesDevice(0x0bda, 0x8153, 0x08, null));

        // setClasses accepts a null entry and a duplicate. Afterwards 0x03 matches and the
        // constructor's 0x08 no longer does, so the class list was replaced.
        filter.setClasses(Arrays.asList(0x03, null, 0x03));
        assertTrue(filter.matchesDevice(0x1234, 0x0001, 0x03, null));
        assertFalse(filter.matchesDevice(0x1234, 0x0001, 0x08, null));
    }
}
