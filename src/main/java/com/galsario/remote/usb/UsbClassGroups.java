package com.galsario.remote.usb;

import config.UsbFilterConfig;

/**
 * Interface rules of the device groups the remote side can allow (USB-IF codes): HID boot
 * keyboards, boot mice and generic HID; CCID card readers. A string filter adds vid:pid pairs.
 */
public final class UsbClassGroups {
    public static final UsbFilterConfig.Rule[] HID = {
            new UsbFilterConfig.Rule(0x03, 0x00, 0x00),
            new UsbFilterConfig.Rule(0x03, 0x01, 0x01),
            new UsbFilterConfig.Rule(0x03, 0x01, 0x02),
    };

    public static final UsbFilterConfig.Rule[] CARD_READER = {
            new UsbFilterConfig.Rule(0x0B, 0x00, 0x00),
    };

    private UsbClassGroups() {
    }

    public static void enable(UsbFilterConfig config, UsbFilterConfig.Rule[] group) {
        for (UsbFilterConfig.Rule rule : group) config.addRule(rule);
    }

    public static void disable(UsbFilterConfig config, UsbFilterConfig.Rule[] group) {
        for (UsbFilterConfig.Rule rule : group) config.removeRule(rule);
    }

    /** Adds each "vid:pid" (hex, optional 0x) of a list separated by ',', ';' or blanks; other entries are skipped. */
    public static void addStringFilter(UsbFilterConfig config, String filter) {
        for (String item : filter.split("[,;\\s]+")) {
            String[] ids = item.split(":");
            if (ids.length != 2) continue;
            try {
                config.addIdPair(new UsbFilterConfig.UsbIdPair(parseHex(ids[0]), parseHex(ids[1])));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    private static int parseHex(String s) {
        s = s.trim().toLowerCase();
        return Integer.parseInt(s.startsWith("0x") ? s.substring(2) : s, 16);
    }
}
