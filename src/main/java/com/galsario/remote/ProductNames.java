/*
 * String constants naming products; the tp, classroom and sos names are marked deprecated.
 */
package com.galsario.remote;

public class ProductNames {

    public final static String ANYWHERE_ACCESS = "anywhere_access";
    public final static String XPAD = "xpad";

    @Deprecated
    public final static String TP = "tp";
    @Deprecated
    public final static String CLASSROOM = "classroom";
    @Deprecated
    public final static String SOS = "sos";
}
