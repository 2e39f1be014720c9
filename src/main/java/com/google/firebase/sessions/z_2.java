/*
 * Singleton holding two fixed names, "firebase_session_<b>_data" and
 * "firebase_session_<b>_settings", built once at class load from one Base64 segment.
 */
package com.google.firebase.sessions;

import android.util.Base64;

public final class z_2 {
    @o6.l_2
    public static final z_2 a = new z_2();

    /**
     * Flags 10 are Base64 URL_SAFE plus NO_WRAP, so the segment has no line breaks.
     */
    private static final String b = Base64.encodeToString(kotlin.text.z_2.P1(x_2.a.e()), 10);

    @o6.l_2
    private static final String c = "firebase_session_" + z_2.b + "_data";

    @o6.l_2
    private static final String d = "firebase_session_" + z_2.b + "_settings";

    private z_2() {
    }

    @o6.l_2
    public final String a() {
        return c;
    }

    @o6.l_2
    public final String b() {
        return d;
    }
}
