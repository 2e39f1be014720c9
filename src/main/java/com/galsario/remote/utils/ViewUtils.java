/*
 * Helpers for screen units, configuration checks, system bar sizes, immersive mode, ripples and
 * dialog windows, each reading the context's current resources on every call. hideSystemUi and
 * showSystemUi act as a pair on one decor view: the first installs a listener that keeps the bars
 * hidden, the second removes it before showing them. getHorizontalOffset builds on getDisplayInfo
 * and the shared system dimension lookup.
 */
package com.galsario.remote.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class ViewUtils {

    /**
     * The layout flags let content extend under the bars, the hide flags remove the status and
     * navigation bars, and the sticky flag lets a swipe reveal them only briefly.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN;

    private ViewUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        // Rounded to the nearest pixel: 16dp at density 2.75 is 44px, and 1dp at density 1.5 is
        // 1.5 and rounds to 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int spToPx(Context context, float sp) {
        // Unlike dpToPx this also scales by the user's font size setting.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    /** Tablets are screens whose smallest width is at least 600dp. */
    public static boolean isTablet(Context context) {
        // The smallest width does not change with rotation, so a device gets the same answer in
        // both orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** True in landscape. */
    public static boolean getDisplayInfo(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static Size getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Size(dm.widthPixels, dm.heightPixels);
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    /** In landscape the navigation bar sits beside the content; its width is the offset. */
    public static int getHorizontalOffset(Context context) {
        return getDisplayInfo(context) ? getNavigationBarHeight(context) : 0;
    }

    private static int getSystemDimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the platform defines no such dimension, and the bar size is
        // then reported as 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Hides the bars and hides them again whenever the system shows them. */
    public static void hideSystemUi(View decorView) {
        decorView.setSystemUiVisibility(IMMERSIVE_FLAGS);
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            // The bars appearing clears the fullscreen bit; re-applying the flags hides them
            // again.
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                decorView.setSystemUiVisibility(IMMERSIVE_FLAGS);
            }
        });
    }

    public static void showSystemUi(View decorView) {
        // The listener is removed first; otherwise making the bars visible would trigger it and
        // hide them again.
        decorView.setOnSystemUiVisibilityChangeListener(null);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public static void applyRipple(View view) {
        TypedValue value = new TypedValue();
        // When the theme has no selectableItemBackground the view keeps its current background.
        if (view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
            view.setBackgroundResource(value.resourceId);
        }
    }

    /** Full-width dialog at the bottom with a transparent window and the given animation style. */
    public static void setupBottomDialog(Dialog dialog, int animationStyle) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Setting the params back makes the window apply the changed gravity and width.
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(animationStyle);
    }

    /** Sets the dialog width from a dimension resource; height wraps its content. */
    public static void resizeDialog(Dialog dialog, int widthDimen) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        int width = dialog.getContext().getResources().getDimensionPixelSize(widthDimen);
        // The width is capped at the screen width: an 1100px dimension on a 1080px-wide screen
        // gives 1080.
        window.setLayout(Math.min(width, getScreenWidth(dialog.getContext())), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /** The Activity behind a wrapped context, or the context itself when there is none. */
    public static Context unwrap(Context context) {
        Context c = context;
        // Stops at the first Activity in the chain or at a wrapper with no base context; a null
        // context falls straight through and is returned as null.
        while (!(c instanceof Activity) && c instanceof ContextWrapper && ((ContextWrapper) c).getBaseContext() != null) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? c : context;
    }
}
