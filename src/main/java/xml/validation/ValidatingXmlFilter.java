package xml.validation;

import org.xml.sax.XMLFilter;

/**
 * An XML filter that can report whether the content it saw was valid.
 */
public interface ValidatingXmlFilter extends XMLFilter {

    /**
     * @return true if the content was valid
     */
    boolean isValid() throws IllegalStateException;

}
