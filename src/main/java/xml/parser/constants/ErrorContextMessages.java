/*
 * Fixed text fragments that name where in an XML document an error occurred.
 */
package xml.parser.constants;

/**
 * Every context string starts with a space and ERR_EXPECTED_IDENTIFIER with a semicolon, so each
 * reads as a suffix when joined after an error message.
 */
public interface ErrorContextMessages {
    String ERR_CTX_INTERNAL_DTD_SUBSET     = " in internal DTD subset";
    String ERR_CTX_MAIN_CONTENT            = " in main document content";
    String ERR_CTX_START_TAG               = " in start tag";
    String ERR_CTX_ENTITY_REFERENCE        = " in entity reference";
    String ERR_CTX_EPILOG                  = " in epilog";
    String ERR_CTX_NAME_TOKEN              = " in name token";
    String ERR_CTX_PROCESSING_INSTRUCTION  = " in processing instruction";
    String ERR_CTX_PROLOG                  = " in prolog";
    String ERR_CTX_TEXT_CONTENT            = " in document text content";
    String ERR_CTX_XML_DECLARATION         = " in xml declaration";
    /**
     * Adds what was expected rather than where, and can follow one of the context strings.
     */
    String ERR_EXPECTED_IDENTIFIER         = "; expected an identifier";

    String ERR_CTX_ATTRIBUTE_VALUE       = " in attribute value";
    String ERR_CTX_ATTRIBUTE_DEFAULT     = " in attribute default value";
    String ERR_CTX_CDATA_SECTION         = " in CDATA section";
    String ERR_CTX_END_TAG               = " in end tag";
    String ERR_CTX_COMMENT               = " in comment";
    String ERR_CTX_DOCTYPE_DECLARATION   = " in DOCTYPE declaration";
    String ERR_CTX_EXTERNAL_DTD_SUBSET   = " in external DTD subset";
}
