/*
 * Writes a populated ButtonInfo into an XML string through ButtonXml, parses it back with a fresh
 * ButtonXml, and checks that the set fields survive. The test handles the element itself: it opens
 * and closes the tag named by getTagName around writeAttributes and writeChildren. On reading, the
 * parser must stand on that start tag before readFields is called.
 */
package com.galsario.remote.xpad.profile.xmlparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Xml;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/** A gamepad button written to a profile file reads back as the same button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ButtonXmlTest {

    @Test
    public void buttonSurvivesWriteAndRead() throws Exception {
        ButtonInfo button = new ButtonInfo();
        // Of the four layout values, only 10 and 20 are checked later, as the left and top
        // margins.
        button.setName("jump").setTitle("Jump").setLayout(10, 0, 20, 0).setSize(64, 48)
                .setSkin("fg_up", "fg_down", "bg_up", "bg_down");
        button.setBGColor(0xff336699).setToggle(true).setTrigger(ButtonInfo.TriggerType.DOWN);
        button.setRepeatPolicy(DeviceInfo.RepeatMode.ALL, 200, 50);
        // The action list is compared with equals, so ActionInfo and Event equality decide whether
        // the two events round-trip.
        button.setActionList(Collections.singletonList(
                new ActionInfo(2, new ActionInfo.Event(EventCode.KEYCODE_W, 1, 0), new ActionInfo.Event(EventCode.KEYCODE_UP))));

        StringWriter out = new StringWriter();
        XmlSerializer s = Xml.newSerializer();
        s.setOutput(out);
        ButtonXml xml = ButtonXml.wrap(button);
        // Attributes must be written right after startTag and before any child on an
        // XmlSerializer, which is why writeAttributes precedes writeChildren.
        s.startTag("", xml.getTagName());
        xml.writeAttributes(s);
        xml.writeChildren(s);
        s.endTag("", xml.getTagName());
        // Flushing moves the serializer's buffered output into the StringWriter before toString
        // reads it.
        s.flush();

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(out.toString()));
        // nextTag moves past anything before the first start tag, so readFields begins on the
        // button element.
        assertEquals(XmlPullParser.START_TAG, parser.nextTag());
        ButtonXml read = new ButtonXml();
        read.readFields(parser);

        ButtonInfo back = read.getTarget();
        assertEquals("jump", back.getName());
        assertEquals("Jump", back.getTitle());
        assertEquals(10, back.getMarginLeft());
        assertEquals(20, back.getMarginTop());
        assertEquals(64, back.getWidth());
        assertEquals(48, back.getHeight());
        // Only bg_down of the four skin names is checked.
        assertEquals("bg_down", back.getBackgroundDown());
        assertEquals(0xff336699, back.getBGColor());
        assertTrue(back.getToggleMode());
        assertEquals(ButtonInfo.TriggerType.DOWN, back.getTrigger());
        assertEquals(DeviceInfo.RepeatMode.ALL, back.getRepeatPolicy().eMode);
        assertEquals(button.getActionList(), back.getActionList());
    }
}
