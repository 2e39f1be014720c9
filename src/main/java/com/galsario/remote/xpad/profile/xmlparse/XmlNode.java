package com.galsario.remote.xpad.profile.xmlparse;

import androidx.annotation.NonNull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * One element of a gamepad profile file: its tag, attributes and child elements.
 */
public interface XmlNode {
    String getTagName();

    void writeAttributes(@NonNull XmlSerializer s) throws IOException;

    void writeChildren(@NonNull XmlSerializer s) throws IOException;

    /** Reads the element the parser sits on (its start tag). */
    void readFields(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException;
}
