package com.galsario.remote.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Toast;

import app.ui.binding.IconTextBinding;

/**
 * Toast that cancels itself 3000 ms after being shown, instead of using the
 * built-in Toast duration (either LENGTH_SHORT or LENGTH_LONG)
 */
public class AutoDismissToast extends Toast {
    /**
     * The first toast is cached and reused, so later calls keep the first context's view.
     */
    private static Toast cachedToast;

    private final Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };

    public AutoDismissToast(Context context) {
        super(context);
    }

    public static void showCustomToast(Context context) {
        if (cachedToast != null) {
            cachedToast.show();
        } else {
            Context appContext = context.getApplicationContext();
            LayoutInflater inflater = LayoutInflater.from(appContext);
            IconTextBinding iconTextBinding = IconTextBinding.inflate(inflater, null, false);

            cachedToast = new AutoDismissToast(appContext);
            cachedToast.setView(iconTextBinding.getRoot());
            // LENGTH_LONG outlasts the 3000 ms cancel posted in show, so that cancel decides how
            // long the toast stays visible.
            cachedToast.setDuration(LENGTH_LONG);
            cachedToast.setGravity(Gravity.CENTER, 0, 0);

            cachedToast.show();
        }
    }

    @Override
    public void show() {
        super.show();
        // A new cancel is scheduled after every show, including shows of the cached toast,
        // replacing any cancel still pending from an earlier show.
        getView().removeCallbacks(cancelRunnable);
        getView().postDelayed(cancelRunnable, 3000);
    }
}
