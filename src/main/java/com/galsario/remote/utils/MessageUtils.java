package com.galsario.remote.utils;

import android.os.Build;

import java.util.Locale;

public final class MessageUtils {
    /** Salt of the key AppPreferences' fallback secret store derives; changing it loses stored secrets. */
    public static final byte[] SALT = {83, 84, 45, 80, 114, 101, 102, 115, 45, 83, 97, 108, 116, 45, 48, 49};

    private MessageUtils() {
    }

    /** The user key message-center reports are filed under: the trimmed, lower-cased user id. */
    public static String toUserKey(String userId) {
        return userId == null ? "" : userId.trim().toLowerCase(Locale.ROOT);
    }

    /** Sessions may lower quality on a weak network from API 29 (link bandwidth estimates). */
    public static boolean isNetworkDegradationSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
