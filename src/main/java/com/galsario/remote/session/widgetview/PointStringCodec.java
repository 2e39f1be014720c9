/*
 * Converts a Point to and from the text form "x,y"; decode returns null instead of throwing on bad
 * text.
 */
package com.galsario.remote.session.widgetview;

import android.graphics.Point;

/**
 * Stores a Point as "x,y".
 */
public final class PointStringCodec {
    private PointStringCodec() {
    }

    public static String encode(Point point) {
        return point.x + "," + point.y;
    }

    /** Null for null or malformed text. */
    public static Point decode(String data) {
        if (data == null) {
            return null;
        }
        // Each part is trimmed, so " 3, -4 " decodes to (3, -4). "1,2,3" gives null, and so does
        // "5,", because split drops trailing empty parts.
        final String[] parts = data.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new Point(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
