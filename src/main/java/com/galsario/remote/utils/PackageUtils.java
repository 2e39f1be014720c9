package com.galsario.remote.utils;

import android.content.Context;

public final class PackageUtils {
    private PackageUtils() {
    }

    /** The business edition's package name ends in ".business". */
    public static boolean isBusinessPackage(Context context) {
        return context != null && context.getPackageName().endsWith(".business");
    }
}
