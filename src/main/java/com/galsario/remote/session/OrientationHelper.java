/*
 * Fixes an activity to the orientation it currently shows, and releases it again. The lock is
 * chosen from two inputs: the configuration orientation, which says portrait or landscape, and the
 * display rotation, which picks the normal or reversed variant. Unlocking restores the unspecified
 * orientation so the system decides again. Failures to set the orientation are logged and not
 * rethrown.
 */
package com.galsario.remote.session;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrientationHelper {
    private final static Logger logger = LoggerFactory.getLogger("ST-View");

    private final Activity activity;

    /**
     * The four fixed ActivityInfo orientations that the lock can choose from.
     */
    private final int portraitValue = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private final int landscapeValue = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    private final int portraitReverseValue = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    private final int landscapeReverseValue = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

    public OrientationHelper(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("SwitchIntDef")
    public void readOrientation() {
        final int configOrientation = activity.getResources().getConfiguration().orientation;
        final int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    @SuppressLint("SwitchIntDef")
    public void lockOrientation() {
        final int configOrientation = activity.getResources().getConfiguration().orientation;
        final int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        int lockOrientation;
        // In portrait, ROTATION_90 or ROTATION_180 selects reverse portrait, and ROTATION_0 or
        // ROTATION_270 selects plain portrait. For example, portrait at ROTATION_180 locks to
        // reverse portrait.
        switch (configOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_180) {
                    lockOrientation = portraitReverseValue;
                } else {
                    lockOrientation = portraitValue;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // In landscape, ROTATION_0 or ROTATION_90 selects plain landscape, and
                // ROTATION_180 or ROTATION_270 selects reverse landscape.
                if (displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_90) {
                    lockOrientation = landscapeValue;
                } else {
                    lockOrientation = landscapeReverseValue;
                }
                break;
            case Configuration.ORIENTATION_UNDEFINED:
            default:
                // If the orientation is undefined or unrecognized, the fallback is sensor
                // landscape, which still lets the sensor choose between the two landscape
                // directions.
                lockOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;

        }
        try {
            activity.setRequestedOrientation(lockOrientation);
        } catch (Exception e) {
            logger.error("OrientationHelper lock exception:\n", e);
        }
    }

    /**
     * Call this after lockOrientation to hand orientation control back to the system.
     */
    public void unlockOrientation() {
        try {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } catch (Exception e) {
            logger.error("OrientationHelper unlock exception:\n", e);
        }
    }
}
