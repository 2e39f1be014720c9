/*
 * Maps a ButtonInfo to an STButton element by adding toggle, trigger and BGColor attributes to
 * those that WidgetXml writes. The no-arg constructor creates a fresh ButtonInfo to fill while
 * reading, and wrap adapts an existing ButtonInfo for writing. The three button attributes are
 * read before super.readFields because XmlPullParser exposes attributes only while it sits on the
 * start tag, and the parent reading, as in DeviceXml, moves the parser past that tag.
 */
package com.galsario.remote.xpad.profile.xmlparse;

import androidx.annotation.NonNull;

import com.galsario.remote.xpad.profile.dao.ButtonInfo;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ButtonXml extends WidgetXml<ButtonInfo> {
	public static final String TAG_NAME = "STButton";

    public ButtonXml() {
        this(new ButtonInfo());
    }

    private ButtonXml(ButtonInfo info) {
        super(info);
    }

    public static ButtonXml wrap(ButtonInfo buttonInfo) {
        return new ButtonXml(buttonInfo);
    }

    public int getBgColor(){
        return info.getBGColor();
    }

    public boolean getToggle(){
        return info.getToggleMode();
    }

    public String getTriggerName(){
        // This writes the enum constant's name, which setTriggerName parses back.
        return info.getTrigger().toString();
    }

	public void setBgColor(int color){
        target.setBGColor(color);
    }
	
	public void setToggle(boolean isToggle){
        target.setToggle(isToggle);
    }

    public void setTriggerName(String triggerName) {
        ButtonInfo.TriggerType type = ButtonInfo.TriggerType.DEFAULT;
        try {
            // Locale.US keeps the upper-casing free of locale rules such as Turkish dotted and
            // dotless i, so "default" becomes DEFAULT. A null name fails inside the try and ends
            // up as DEFAULT too.
            type = ButtonInfo.TriggerType.valueOf(triggerName.toUpperCase(Locale.US));
        } catch (Exception e) {
            // missing or unknown trigger names fall back to DEFAULT
        }
        target.setTrigger(type);
    }

    @Override
    public void writeAttributes(@NonNull XmlSerializer s) throws IOException {
        super.writeAttributes(s);
        XmlAttrs.writeAttribute(s, "toggle", getToggle());
        XmlAttrs.writeAttribute(s, "trigger", getTriggerName());
        XmlAttrs.writeAttribute(s, "BGColor", getBgColor());
    }

    @Override
    public void readFields(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException {
        setToggle(XmlAttrs.readBoolean(parser, "toggle", false));
        setTriggerName(XmlAttrs.readString(parser, "trigger"));
        // A missing BGColor becomes 0.
        setBgColor(XmlAttrs.readInt(parser, "BGColor", 0));
        super.readFields(parser);
    }

	@Override
	public String getTagName() {
		return TAG_NAME;
	}
}
