/*
 * Renders bytes from an array or a ByteBuffer as uppercase two-digit hex values separated by
 * spaces, with a line break after every 16 bytes, and trims the trailing space or break.
 */
package com.galsario.media.video;

import java.nio.ByteBuffer;
import java.util.Locale;

public final class HexDump {

    public static String formatBytes(byte[] bytes, int offset, int length) {
        final StringBuilder dump = new StringBuilder();
        // Stops at the array end; an offset past the end makes n negative and the result empty.
        // Negative bytes print unsigned, so -1 gives FF.
        final int n = Math.min(length, bytes.length - offset);
        for (int i = 0; i < n; i++) {
            byte b = bytes[offset + i];
            dump.append(String.format(Locale.US, "%02X ", b));
            if ((i + 1) % 16 == 0) {
                dump.append("\n");
            }
        }
        return dump.toString().trim();
    }

    public static String formatBuffer(ByteBuffer bb, int offset, int length) {
        final StringBuilder dump = new StringBuilder();
        // Clamped by limit() minus offset. get(index) is absolute, so the buffer's position
        // does not move.
        final int n = Math.min(length, bb.limit() - offset);
        for (int i = 0; i < n; i++) {
            byte b = bb.get(offset + i);
            dump.append(String.format(Locale.US, "%02X ", b));
            if ((i + 1) % 16 == 0) {
                dump.append("\n");
            }
        }
        return dump.toString().trim();
    }
}
