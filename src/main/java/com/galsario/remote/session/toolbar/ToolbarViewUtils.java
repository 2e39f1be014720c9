package com.galsario.remote.session.toolbar;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/** Small view helpers of the session toolbar. */
public final class ToolbarViewUtils {
    private ToolbarViewUtils() {
    }

    /** Gives view the row height (px); nothing for a missing view or a height of 0 or less. */
    public static void update(@Nullable View view, int height) {
        if (view == null || height <= 0) {
            return;
        }
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else if (lp.height != height) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }
}
