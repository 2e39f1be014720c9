/*
 * SAX handler that gathers the text of the s1, d1, c1, s2 and s3 elements into one ChatMessage per
 * parsed document. startElement records the element name and empties the text buffer, characters
 * appends to the buffer and copies it into the matching field, endElement clears the name, and
 * endDocument adds the finished entry to the list that getSessions returns.
 */
package com.galsario.remote.servicedesk;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ServiceDeskXmlHandler extends DefaultHandler {
    private final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");

    /**
     * Grows by one entry per parsed document if the handler is reused; getSessions hands out this
     * list itself.
     */
    private final List<ChatMessage> sessions = new ArrayList<>();
    private ChatMessage currentEntry = new ChatMessage();
    private String currentElement;
    private final StringBuilder text = new StringBuilder();

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Each call rewrites the field with the whole buffer so far, so the last call for an
        // element leaves its complete text.
        text.append(ch, start, length);

        if (currentElement.equals("s1")) {
            currentEntry.s1Text = text.toString();
        }

        if (currentElement.equals("d1")) {
            currentEntry.d1Text = text.toString();
        }

        if (currentElement.equals("c1")) {
            currentEntry.c1Text = text.toString();
        }

        if (currentElement.equals("s2")) {
            currentEntry.s2Text = text.toString();
        }

        if (currentElement.equals("s3")) {
            currentEntry.s3Text = text.toString();
        }

        // Text split across several characters calls is gathered until the element ends; the
        // element is cleared in endElement, so whitespace between elements cannot overwrite
        // a field.
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        sessions.add(currentEntry);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        currentElement = "";
    }

    public List<ChatMessage> getSessions() {
        return sessions;
    }

    public ChatMessage getCurrentEntry() {
        return currentEntry;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A new entry per document keeps a second parse from writing into the message already
        // added to sessions.
        currentEntry = new ChatMessage();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // SAX fills localName only when the parser is namespace-aware; otherwise it can be empty
        // and no field name matches.
        currentElement = localName;
        text.setLength(0);
    }
}
