package com.galsario.remote.utils;

import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";

    private DateFormatter() {
    }

    /** An ISO-8601 time from the service in local time; "" when missing, the text itself when unparsable. */
    public static String format(String isoTime) {
        if (isoTime == null || isoTime.isEmpty()) {
            return "";
        }
        try {
            return format(OffsetDateTime.parse(isoTime).toInstant().toEpochMilli(), null);
        } catch (DateTimeParseException e) {
            return isoTime;
        }
    }

    /** Epoch milliseconds in local time with the pattern, or {@link #DEFAULT_PATTERN} when it is null. */
    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern, Locale.getDefault()).format(new Date(millis));
    }
}
