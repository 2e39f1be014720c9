/*
 * Converts one ActionInfo to and from an STAction element that carries a region_id attribute and
 * STActionEvent children. An instance built with the no-arg constructor owns a fresh ActionInfo,
 * which readFields and the setters fill. An instance built by wrap only reads the given ActionInfo
 * for writing; its ownedInfo is null, so the setters and readFields need the no-arg form.
 */
package com.galsario.remote.xpad.profile.xmlparse;

import androidx.annotation.NonNull;

import com.galsario.remote.xpad.profile.dao.ActionInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ActionXml implements XmlNode {
	public static final String TAG_NAME = "STAction";
	private final ActionInfo info;
	/**
	 * This is non-null only for the no-arg constructor, and info is then the same object.
	 */
	private final ActionInfo ownedInfo;


    public ActionXml() {
        ownedInfo = new ActionInfo();
        info = ownedInfo;
    }

    public ActionXml(ActionInfo actionInfo) {
        ownedInfo = null;
        info = actionInfo;
    }

    public static ActionXml wrap(ActionInfo actionInfo) {
        return new ActionXml(actionInfo);
    }

    @Override
    public void writeChildren(@NonNull XmlSerializer s) throws IOException {
        // buildEvents returns null when there are no events, so the element is written with no
        // children.
        List<EventXml> events = buildEvents();
        if (events == null) {
            return;
        }
        for (int i = 0; i < events.size(); i++) {
            XmlNode node = events.get(i);
            // Attributes must be written right after startTag and before any child content, as
            // XmlSerializer requires.
            s.startTag("", node.getTagName());
            node.writeAttributes(s);
            node.writeChildren(s);
            s.endTag("", node.getTagName());
        }
    }

    @Override
    public void writeAttributes(@NonNull XmlSerializer s) throws IOException {
        XmlAttrs.writeAttribute(s, "region_id", getRegion());
    }

    @Override
    public void readFields(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException {
        // A missing region_id becomes 0.
        setRegion(XmlAttrs.readInt(parser, "region_id", 0));
        List<EventXml> events = new ArrayList<>();
        // depth starts at 1 and is only decremented, so the loop ends at the first STAction end
        // tag it meets.
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG &&
                    "STActionEvent".equals(parser.getName())) {
                EventXml me = new EventXml();
                me.readFields(parser);
                events.add(me);
            } else if (event == XmlPullParser.END_TAG &&
                    getTagName().equals(parser.getName())) {
                depth--;
            }
        }
        setEvents(events);
    }

    public ActionInfo getActionInfo() {
        // This returns null for an instance created by wrap.
        return this.ownedInfo;
    }

    public List<EventXml> buildEvents() {
        ActionInfo.Event[] events = info.getEvents();
        if (events == null || events.length == 0) {
            return null;
        }
        // Each event gets its own new EventXml; Arrays.asList gives a fixed-size list backed by
        // this array.
        EventXml[] newEvents = new EventXml[events.length];
        for (int i = 0, size = events.length; i < size; i++) {
            newEvents[i] = new EventXml();
            newEvents[i].setEvent(events[i]);
        }
        return Arrays.asList(newEvents);
    }

    public int getRegion() {
        return info.getRegion();
    }

    @Override
    public String getTagName() {
        return TAG_NAME;
    }

    public void setEvents(List<EventXml> eventXmlList) {
        ActionInfo.Event[] events = new ActionInfo.Event[eventXmlList.size()];
        for (int i = 0, size = eventXmlList.size(); i < size; i++) {
            // buildEvent must run before the event field is read, because that call fills it. An
            // empty list leaves an empty event array.
            eventXmlList.get(i).buildEvent();
            events[i] = eventXmlList.get(i).event;
        }
        ownedInfo.setEventList(events);
	}

    public void setRegion(int region) {
        ownedInfo.setRegion(region);
    }
}
