package com.galsario.remote.utils;

import java.util.Locale;

public final class NameMatcher {
    private NameMatcher() {
    }

    /** The stored name is lower-cased; the candidate is compared as given. */
    public static boolean matches(String stored, String candidate) {
        return stored != null && candidate != null && stored.toLowerCase(Locale.ROOT).equals(candidate);
    }
}
