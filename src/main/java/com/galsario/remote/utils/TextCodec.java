package com.galsario.remote.utils;

import java.net.IDN;

/**
 * Host names between their display form and the ASCII form used on the wire (IDNA). A value that
 * is not a valid host name, an IPv6 address for one, passes through unchanged.
 */
public final class TextCodec {
    private TextCodec() {
    }

    public static String encode(String host) {
        if (host == null) {
            return null;
        }
        try {
            return IDN.toASCII(host, IDN.ALLOW_UNASSIGNED);
        } catch (IllegalArgumentException e) {
            return host;
        }
    }

    public static String decode(String host) {
        if (host == null) {
            return null;
        }
        return IDN.toUnicode(host, IDN.ALLOW_UNASSIGNED);
    }
}
