package xml.validation;

import org.xml.sax.ContentHandler;

/**
 * A SAX content handler that also reports whether its document was valid.
 */
public interface ValidatingContentHandler extends ContentHandler {

    /**
     * Tells whether or not the document was considered valid.
     *
     * @return true if the document was valid
     */
    boolean isValid() throws IllegalStateException;

}
