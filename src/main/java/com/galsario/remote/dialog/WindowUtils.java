/*
 * Copies a display cutout mode, unchanged, into the given window layout parameters.
 */
package com.galsario.remote.dialog;

import android.view.WindowManager;

public final class WindowUtils {
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams attributes, int mode) {
        attributes.layoutInDisplayCutoutMode = mode;
    }
}
