/*
 * Static reads of device and app facts: CPU count and ABI, Android id, OS and app versions, and a
 * device name. getAppVersion and getVersionCode share one package lookup and turn a missing
 * package into "" or 0 instead of failing.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public final class SystemInfo {

    private SystemInfo() {
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** "arm64", "arm", "x86_64" or "x86" from the primary ABI; other ABIs are returned as they are. */
    public static String getCpuArch() {
        String abi = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null;
        if (abi == null) {
            return null;
        }
        // "arm64-v8a" becomes "arm64" and "armeabi-v7a" becomes "arm"; x86 ABIs match neither
        // prefix and come back unchanged.
        if (abi.startsWith("arm64")) {
            return "arm64";
        }
        if (abi.startsWith("armeabi")) {
            return "arm";
        }
        return abi;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A new random device id; the caller stores it. */
    public static String generateDeviceId(Context context) {
        // The context is not read, and each call yields a different value, so the id stays stable
        // only if the caller keeps the first one.
        return UUID.randomUUID().toString();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // getLongVersionCode carries versionCodeMajor in its upper 32 bits; the int cast keeps
        // only the lower versionCode.
        return info == null ? 0 : (int) info.getLongVersionCode();
    }

    /** The user-set device name, else manufacturer and model. */
    public static String getDeviceName(Context context) {
        String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        if (TextUtils.isEmpty(name)) {
            // The manufacturer is prepended unless the model already starts with it,
            // case-sensitively: "Maker" and "Phone 5" give "Maker Phone 5", while model "Maker
            // Phone 5" stays as is.
            name = Build.MODEL != null && Build.MANUFACTURER != null && !Build.MODEL.startsWith(Build.MANUFACTURER)
                    ? Build.MANUFACTURER + " " + Build.MODEL : Build.MODEL;
        }
        return name;
    }
}
