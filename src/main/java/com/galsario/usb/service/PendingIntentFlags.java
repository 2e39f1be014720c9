/*
 * Builds PendingIntent flags: from API 23 onward, FLAG_IMMUTABLE is added to FLAG_UPDATE_CURRENT,
 * because that flag does not exist on earlier releases.
 */
package com.galsario.usb.service;

import android.app.PendingIntent;
import android.os.Build;

public final class PendingIntentFlags {
    public static int getPendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
