/*
 * Formats file sizes into a number and a unit string from resources, dates and times with the
 * default locale, and item counts with singular or plural wording. getSizeParts does the size
 * scaling; formatSize and formatSizeText join its two parts with a space.
 */
package com.galsario.file.utils;

import android.content.Context;
import android.content.res.Resources;

import com.galsario.remote.session.filemanger.fileutils.FileInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

import com.galsario.remote.R;

/**
 *  Formats file sizes, dates and item counts
 */

public class FileFormatUtils {

    public static class FormattedSize {
        public final String value;
        public final String unit;

        public FormattedSize(String value, String unit) {
            this.value = value;
            this.unit = unit;
        }
    }

    /**
     * Divides by 1024 while the value is above 900, taking the next unit each time. For example,
     * 1500 bytes becomes 1.4648 KB, shown as "1.46" with flags 0. 950000 bytes becomes 927.7 KB,
     * then 0.906 MB, shown as "0.91".
     */
    public static FormattedSize getSizeParts(Resources res, long size, int flags) {
        boolean isNegative = (size < 0);
        // The scaling is done on the absolute value; the sign is put back only when the number is
        // formatted.
        float result = isNegative ? -size : size;
        int suffix = R.string.BYTES;
        // Stays 1 only for byte values, which the formatting below shows without decimals.
        long mult = 1;

        if (result > 900) {
            suffix = R.string.KB;
            mult = 1L << 10;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.MB;
            mult = 1L << 20;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.GB;
            mult = 1L << 30;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.TB;
            mult = 1L << 40;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.PB;
            mult = 1L << 50;
            result = result / 1024;
        }

        String value;

        // Bit 0 of flags asks for fewer decimal places
        if (mult == 1 || result >= 100) {
            // Byte counts and values of 100 or more have no decimals, so 500 bytes gives "500".
            // String.format without a Locale uses the default locale's decimal separator.
            value = String.format("%.0f", isNegative ? -result : result);
        } else if (result < 1) {
            value = String.format("%.2f", isNegative ? -result : result);
        } else if (result < 10) {
            if ((flags & 1) != 0) {
                // With bit 0 set, 1.4648 KB shows as "1.5" instead of "1.46".
                value = String.format("%.1f", isNegative ? -result : result);
            } else {
                value = String.format("%.2f", isNegative ? -result : result);
            }
        } else {
            if ((flags & 1) != 0) {
                value = String.format("%.0f", isNegative ? -result : result);
            } else {
                value = String.format("%.2f", isNegative ? -result : result);
            }
        }

        String unit = res.getString(suffix);
        return new FormattedSize(value, unit);
    }

    public static String formatDate(long timeMillis) {
        // A new formatter is built on each call, so no formatter state is shared between callers.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(timeMillis);
    }

    public static String formatTime(long timeMillis) {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(timeMillis);
    }

    public static String formatSize(Context context, long sizeBytes) {
        return formatSizeText(context, sizeBytes, 0);
    }

    public static String formatSizeText(Context context, long sizeBytes, int flags) {
        // A null context gives an empty string instead of a size.
        if (context == null) {
            return "";
        }
        FormattedSize formattedSize = getSizeParts(context.getResources(), sizeBytes, flags);
        return String.format(Locale.getDefault(), "%s %s", formattedSize.value, formattedSize.unit);
    }

    public static String formatItemCount(Context context, FileInfo fileInfo) {
        final Resources res = context.getResources();
        final long itemCount = fileInfo.itemCount;
        // Only counts above 1 use the plural, so 0 and 1 both take the singular string.
        return itemCount + " " + res.getString(itemCount > 1
                ? R.string.ITEMS : R.string.ITEM);
    }
}
