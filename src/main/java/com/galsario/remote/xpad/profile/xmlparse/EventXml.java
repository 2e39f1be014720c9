/*
 * Serializes one action event as an XML element with code, data1 and data2 attributes. For
 * writing, setEvent flattens an event into those fields. For reading, readFields fills the fields
 * and buildEvent must then be called to produce event.
 */
package com.galsario.remote.xpad.profile.xmlparse;

import androidx.annotation.NonNull;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * One STActionEvent: an event code (by name) and its two data values. After reading,
 * buildEvent turns the attributes into {@link #event}; an unknown code gives no event.
 */
public class EventXml implements XmlNode {
    public static final String TAG_NAME = "STActionEvent";

    public ActionInfo.Event event;
    private String code;
    private long data1;
    private long data2;

    public void setEvent(ActionInfo.Event event) {
        this.event = event;
        // A null event code is stored as a null code attribute value.
        code = event.eCode != null ? event.eCode.name() : null;
        data1 = event.data1;
        data2 = event.data2;
    }

    public void buildEvent() {
        try {
            // valueOf throws for a null code and for a name not in EventCode. Both cases are
            // caught and leave event null, so callers must check for null.
            event = new ActionInfo.Event(EventCode.valueOf(code), data1, data2);
        } catch (RuntimeException e) {
            event = null;
        }
    }

    @Override
    public String getTagName() {
        return TAG_NAME;
    }

    @Override
    public void writeAttributes(@NonNull XmlSerializer s) throws java.io.IOException {
        XmlAttrs.writeAttribute(s, "code", code);
        XmlAttrs.writeAttribute(s, "data1", data1);
        XmlAttrs.writeAttribute(s, "data2", data2);
    }

    @Override
    public void writeChildren(@NonNull XmlSerializer s) {
    }

    @Override
    public void readFields(@NonNull XmlPullParser parser) {
        code = XmlAttrs.readString(parser, "code");
        // A missing or absent data attribute reads as 0.
        data1 = XmlAttrs.readLong(parser, "data1", 0);
        data2 = XmlAttrs.readLong(parser, "data2", 0);
    }
}
