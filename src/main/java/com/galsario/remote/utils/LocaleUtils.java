package com.galsario.remote.utils;

import java.util.Locale;

public final class LocaleUtils {
    private LocaleUtils() {
    }

    /** The language part only, e.g. "en". */
    public static String getLanguageCode(Locale locale) {
        return locale == null ? "en" : locale.getLanguage();
    }

    /** The BCP-47 tag, e.g. "en-US"; Chinese keeps its script, e.g. "zh-Hant-TW". */
    public static String getLanguageTag(Locale locale) {
        return locale == null ? "en" : locale.toLanguageTag();
    }
}
