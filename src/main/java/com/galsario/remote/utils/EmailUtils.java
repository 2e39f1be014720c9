package com.galsario.remote.utils;

import android.util.Patterns;

public final class EmailUtils {
    private EmailUtils() {
    }

    public static boolean isValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * True when the text holds a character that no email address has; empty or partial text is
     * not invalid.
     */
    public static boolean isInvalid(String text) {
        return text != null && !text.matches("[a-zA-Z0-9+._%@-]*");
    }
}
