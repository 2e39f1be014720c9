package com.galsario.remote.usb;

import java.util.regex.Pattern;

/**
 * The USB white list the user types in settings: "vid:pid" pairs in hex (optional 0x), separated
 * by ',', ';' or blanks, the format UsbClassGroups.addStringFilter reads.
 */
public final class UsbWhiteList {
    private static final String PAIR = "(0[xX])?[0-9a-fA-F]{1,4}:(0[xX])?[0-9a-fA-F]{1,4}";
    private static final Pattern LIST = Pattern.compile("\\s*" + PAIR + "([,;\\s]+" + PAIR + ")*[,;\\s]*");

    private UsbWhiteList() {
    }

    public static boolean isValid(String text) {
        return text != null && LIST.matcher(text).matches();
    }
}
