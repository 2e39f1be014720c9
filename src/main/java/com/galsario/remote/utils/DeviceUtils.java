/*
 * Answers questions about the device and its display from the resource Configuration, the
 * PackageManager and Build.MANUFACTURER. Each method is a stateless check that reads fresh values
 * on every call, so results follow configuration changes when called again.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** Large or extra-large screens (tablets, Chromebooks). */
    public static boolean hasLargeScreen(Context context) {
        // Size classes are ordered small 1, normal 2, large 3, xlarge 4, so >= LARGE accepts both
        // large and xlarge, while an undefined size (0) gives false.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Samsung DeX: the desktop UI mode Samsung reports in its configuration. */
    public static boolean isDexMode(Context context) {
        Configuration config = context.getResources().getConfiguration();
        try {
            // These two fields exist only on some vendors' Configuration class; elsewhere getField
            // throws NoSuchFieldException and the method reports false.
            int enabled = config.getClass().getField("SEM_DESKTOP_MODE_ENABLED").getInt(config);
            int mode = config.getClass().getField("semDesktopModeEnabled").getInt(config);
            return enabled == mode;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /** A desktop window environment: DeX, a Chromebook (ARC) or desk UI mode. */
    public static boolean isDesktopMode(Context context) {
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return isDexMode(context) || uiMode == Configuration.UI_MODE_TYPE_DESK
                || context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    public static boolean isSamsungDevice(Context context) {
        return "samsung".equals(Build.MANUFACTURER == null ? null : Build.MANUFACTURER.toLowerCase(Locale.ROOT));
    }

    public static boolean isHuaweiDevice(Context context) {
        // Locale.ROOT keeps the lower-casing independent of the user's language; a null
        // manufacturer becomes "" and matches neither name.
        String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        return m.equals("huawei") || m.equals("honor");
    }
}
