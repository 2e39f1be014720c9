package com.galsario.remote.dialog;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;
import com.galsario.remote.utils.ViewUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnackbarHelper {

    private static Logger LOGGER = LoggerFactory.getLogger("ST-Snackbar");

    public static void showSnackbar(View view, View anchorView, boolean isH) {
        // LENGTH_INDEFINITE means the snackbar has no timeout of its own. The
        // placeholder text is hidden below.
        Snackbar snackbar = Snackbar.make(view, "text", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAnchorView(anchorView);
        snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_FADE);
        ViewGroup layout = (ViewGroup) snackbar.getView();
        layout.setBackgroundColor(Color.TRANSPARENT);

        // hide the default snackbar content and show the custom layout instead
        if (layout.getChildAt(0) != null) {
            layout.getChildAt(0).setVisibility(View.GONE);
        }

        LayoutInflater inflater = LayoutInflater.from(layout.getContext());
        View customView = inflater.inflate(com.galsario.remote.R.layout.snackbar_content, null);
        layout.addView(customView);

        if (isH) {
            // The cast assumes the snackbar layout uses MarginLayoutParams. Only the left margin
            // is shifted.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            params.leftMargin = -ViewUtils.getHorizontalOffset(view.getContext());
            LOGGER.trace("margin:{}, {}",params.leftMargin, params.rightMargin);
        }

        // dismiss is run on the snackbar 3000 ms later, posted on view.
        view.postDelayed(() -> snackbar.dismiss(), 3000);
    }
}
