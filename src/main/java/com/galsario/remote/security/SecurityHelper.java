package com.galsario.remote.security;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.biometric.BiometricManager;

import java.security.KeyStore;

/**
 * What the device offers for biometric sign-in and key protection.
 */
public final class SecurityHelper {
    private static final int STRONG = BiometricManager.Authenticators.BIOMETRIC_STRONG;

    private SecurityHelper() {
    }

    /** Keys bound to user authentication need API 23. */
    public static boolean isDeviceSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** The Android key store is there to hold the keys. */
    public static boolean isCryptoSupported() {
        try {
            KeyStore.getInstance("AndroidKeyStore");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isBiometricSupported() {
        return isDeviceSupported() && isCryptoSupported();
    }

    /** At least one strong biometric is enrolled and usable. */
    public static boolean hasEnrolledBiometrics(Context context) {
        return BiometricManager.from(context).canAuthenticate(STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    public static boolean isBiometricAvailable(Context context) {
        return isBiometricSupported() && hasEnrolledBiometrics(context);
    }

    public static boolean isFingerprintAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT) && isBiometricAvailable(context);
    }

    /** Biometrics are usable and the device has a screen lock, which key store keys require. */
    public static boolean isBiometricEnabled(Context context) {
        final KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isDeviceSecure() && isBiometricAvailable(context);
    }
}
