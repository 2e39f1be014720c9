package com.galsario.remote.update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Where the app came from and how the update dialog reaches the store. */
public final class UpdateUtils {
    private static final Logger logger = LoggerFactory.getLogger("ST-Update");
    /**
     * The store app's package, used both to recognise the installer and as the install source we
     * compare against.
     */
    private static final String STORE_PACKAGE = "com.android.vending";

    private UpdateUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when the store app installed this package. */
    public static boolean isInstalledFromStore(Context context) {
        final PackageManager pm = context.getPackageManager();
        try {
            // From Android R, getInstallSourceInfo takes over from the deprecated
            // getInstallerPackageName. Either may give null when no installer is recorded, and
            // calling equals on the constant then yields false rather than throwing.
            final String installer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? pm.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName()
                    : pm.getInstallerPackageName(context.getPackageName());
            return STORE_PACKAGE.equals(installer);
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            return false;
        }
    }

    /** Opens this app's page in the store. */
    public static void openStore(Context context) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK is needed because the context may not be an Activity. NO_HISTORY keeps the
        // store page off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.warn("no store app: {}", e.getMessage());
        }
    }
}
