/*
 * Static helpers that write profile attributes in the empty namespace and read them back by name.
 * An absent attribute reads as the caller's default, and so does a number that does not parse.
 */
package com.galsario.remote.xpad.profile.xmlparse;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Attribute reading and writing for profile elements (no namespace). A missing or malformed
 * value reads as the default.
 */
public final class XmlAttrs {
    private XmlAttrs() {
    }

    public static void writeAttribute(XmlSerializer s, String name, boolean value) throws IOException {
        s.attribute("", name, Boolean.toString(value));
    }

    public static void writeAttribute(XmlSerializer s, String name, long value) throws IOException {
        s.attribute("", name, Long.toString(value));
    }

    /** A null value writes no attribute. */
    public static void writeAttribute(XmlSerializer s, String name, String value) throws IOException {
        if (value != null) {
            s.attribute("", name, value);
        }
    }

    public static String readString(XmlPullParser parser, String name) {
        return parser.getAttributeValue(null, name);
    }

    public static boolean readBoolean(XmlPullParser parser, String name, boolean def) {
        final String v = readString(parser, name);
        // Only an absent attribute gives def; a present value reads true only when it is "true" in
        // any letter case, so "1" reads false.
        return v == null ? def : Boolean.parseBoolean(v);
    }

    public static int readInt(XmlPullParser parser, String name, int def) {
        // The long is narrowed by a cast, so "4294967297" reads as 1 rather than def.
        return (int) readLong(parser, name, def);
    }

    public static long readLong(XmlPullParser parser, String name, long def) {
        final String v = readString(parser, name);
        if (v == null) {
            return def;
        }
        try {
            // Surrounding whitespace is trimmed first, so " 42 " reads 42, while "4x" or an empty
            // value falls back to def.
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
