/*
 * Adds the shared widget attributes on top of DeviceXml's handling. When writing, they follow
 * whatever DeviceXml writes. When reading, they are set on the target before DeviceXml reads
 * further. Missing numbers read as 0, and an absent or unknown gravity leaves the target's current
 * gravity in place.
 */
package com.galsario.remote.xpad.profile.xmlparse;

import androidx.annotation.NonNull;

import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * The attributes every on-screen widget shares: name, title, gravity, margins, size and skin.
 */
public abstract class WidgetXml<E extends WidgetInfo> extends DeviceXml<E> {
    protected WidgetXml(E info) {
        super(info);
    }

    @Override
    public void writeAttributes(@NonNull XmlSerializer s) throws IOException {
        super.writeAttributes(s);
        XmlAttrs.writeAttribute(s, "name", info.getName());
        XmlAttrs.writeAttribute(s, "title", info.getTitle());
        // A null gravity is passed through as a null attribute value.
        XmlAttrs.writeAttribute(s, "gravity", info.getGravity() != null ? info.getGravity().name() : null);
        XmlAttrs.writeAttribute(s, "marginLeft", info.getMarginLeft());
        XmlAttrs.writeAttribute(s, "marginTop", info.getMarginTop());
        XmlAttrs.writeAttribute(s, "marginRight", info.getMarginRight());
        XmlAttrs.writeAttribute(s, "marginBottom", info.getMarginBottom());
        XmlAttrs.writeAttribute(s, "width", info.getWidth());
        XmlAttrs.writeAttribute(s, "height", info.getHeight());
        XmlAttrs.writeAttribute(s, "fgUp", info.getForegroundUp());
        XmlAttrs.writeAttribute(s, "fgDown", info.getForegroundDown());
        XmlAttrs.writeAttribute(s, "bgUp", info.getBackgroundUp());
        XmlAttrs.writeAttribute(s, "bgDown", info.getBackgroundDown());
    }

    /** Reads the widget's attributes, then (through DeviceXml) its actions up to the end tag. */
    @Override
    public void readFields(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException {
        target.setName(XmlAttrs.readString(parser, "name"));
        target.setTitle(XmlAttrs.readString(parser, "title"));
        final String gravity = XmlAttrs.readString(parser, "gravity");
        if (gravity != null) {
            try {
                target.setGravity(LayoutGravity.valueOf(gravity));
            } catch (IllegalArgumentException e) {
                // unknown gravity: keeps the default
            }
        }
        // setLayout takes left, right, top, bottom, which differs from the write order above.
        // Swapping these arguments would mix up the margins.
        target.setLayout(XmlAttrs.readInt(parser, "marginLeft", 0), XmlAttrs.readInt(parser, "marginRight", 0),
                XmlAttrs.readInt(parser, "marginTop", 0), XmlAttrs.readInt(parser, "marginBottom", 0));
        target.setWidth(XmlAttrs.readInt(parser, "width", 0));
        target.setHeight(XmlAttrs.readInt(parser, "height", 0));
        // The skin drawable names go as foreground up, foreground down, background up, background
        // down, matching the attribute names.
        target.setSkin(XmlAttrs.readString(parser, "fgUp"), XmlAttrs.readString(parser, "fgDown"),
                XmlAttrs.readString(parser, "bgUp"), XmlAttrs.readString(parser, "bgDown"));
        // Called last because attributes can only be read while the parser is on the start tag,
        // and DeviceXml moves the parser forward through the child actions to the end tag.
        super.readFields(parser);
    }
}
