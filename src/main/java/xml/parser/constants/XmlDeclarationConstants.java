/*
 * Names and allowed values for the XML declaration's version, encoding and standalone entries,
 * plus default flag values, empty identifiers and a code point limit.
 */
package xml.parser.constants;

public interface XmlDeclarationConstants {
    String ENCODING_NAME   = "encoding";
    String VERSION_NAME    = "version";
    String STANDALONE_NAME = "standalone";

    String VERSION_1_0 = "1.0";
    String VERSION_1_1 = "1.1";

    int FLAGS_NONE = 0;
    int PARSE_FLAGS_BASE = 256;
    /**
     * 272 is 256 + 16, which is PARSE_FLAGS_BASE with the 0x10 bit also set.
     */
    int PARSE_FLAGS_DEFAULT = 272;

    String VALUE_YES = "yes";
    String VALUE_NO  = "no";

    String EMPTY_PUBLIC_ID  = "";
    String EMPTY_SYSTEM_ID = "";
    String EMPTY_NAMESPACE = "";
    String EMPTY_PREFIX = "";
    String EMPTY_LOCAL_NAME = "";

    /**
     * Highest Unicode code point.
     */
    int MAX_CODE_POINT = 0x10FFFF;
}
