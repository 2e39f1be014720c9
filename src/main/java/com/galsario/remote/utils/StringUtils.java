package com.galsario.remote.utils;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Null sorts first; otherwise case-insensitive, ties broken case-sensitively. */
    public static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        int ret = a.compareToIgnoreCase(b);
        return ret != 0 ? ret : a.compareTo(b);
    }

    /** Text shown for a value that may be missing: null becomes "". */
    public static String toDisplayText(String s) {
        return s == null ? "" : s.trim();
    }

    /** Account names are shown in lower case without surrounding spaces. */
    public static String formatAccount(String account) {
        return account == null ? "" : account.trim().toLowerCase(Locale.ROOT);
    }

    /** Parses a URL, adding https:// when the text has no scheme. */
    public static URL parseUrl(String url) throws MalformedURLException {
        if (isBlank(url)) {
            throw new MalformedURLException("empty url");
        }
        String s = url.trim();
        if (!s.contains("://")) {
            s = "https://" + s;
        }
        return new URL(s);
    }

    /** A "host[:port]" or URL text as a URL; null when it cannot be parsed. */
    public static URL parseAddress(String address) {
        try {
            return parseUrl(address);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public static URL toUrl(String url) throws MalformedURLException {
        return parseUrl(url);
    }

    /** The URL as a Uri, with https:// when it names no scheme; IllegalArgumentException when it cannot be parsed. */
    public static Uri buildUrl(String url) {
        try {
            return Uri.parse(parseUrl(url).toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
