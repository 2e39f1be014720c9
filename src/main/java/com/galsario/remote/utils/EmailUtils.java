package com.galsario.remote.utils;

import android.util.Patterns;

public final class EmailUtils {
    private EmailUtils() {
    }

    public static boolean isValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
