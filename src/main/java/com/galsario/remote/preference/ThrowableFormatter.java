package com.galsario.remote.preference;

import java.io.PrintWriter;
import java.io.StringWriter;

/** A throwable with its stack trace as text, for logs. */
final class ThrowableFormatter {
    private ThrowableFormatter() {
    }

    static String format(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
