// Stands in for the maker's HTTP library (com.galsario.http); members written from this app's calls.
package com.galsario.http.utils;

public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) throw new NullPointerException(message);
        return value;
    }
}
