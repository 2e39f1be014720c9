// Stands in for the maker's HTTP library (com.galsario.http); members written from this app's calls.
package com.galsario.http.utils;

public final class StringHelper {
    private StringHelper() {
    }

    public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
}
