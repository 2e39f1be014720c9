package com.galsario.remote.utils;

import androidx.annotation.NonNull;

/**
 * Shows a number-packed version as dotted text: one byte per part, most significant first
 * (0x03080406 is "3.8.4.6"). Versions wider than 32 bits use 16-bit parts.
 */
public class VersionFormatter {
    private final long version;

    public VersionFormatter(long version) {
        this.version = version;
    }

    @NonNull
    @Override
    public String toString() {
        final boolean wide = (version >>> 32) != 0;
        final int bits = wide ? 16 : 8;
        final long mask = wide ? 0xffffL : 0xffL;
        StringBuilder sb = new StringBuilder();
        for (int i = 3; i >= 0; i--) {
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append((version >>> (i * bits)) & mask);
        }
        return sb.toString();
    }
}
