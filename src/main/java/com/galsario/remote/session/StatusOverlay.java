package com.galsario.remote.session;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.remote.utils.ViewUtils;

import com.galsario.remote.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows a status line across the top of a container, with white medium text on an overlay
 * background. The label exists only after attach. Before that, show and hide do nothing.
 */
public class StatusOverlay {
    private final static Logger logger = LoggerFactory.getLogger("ST-View");

    private TextView label;
    public void hide() {
        if (label != null) {
            label.setVisibility(View.GONE);
        }
    }

    public StatusOverlay() {
    }

    /**
     * Each call builds a new label. Any earlier label stays in its container but no longer
     * responds to show or hide.
     */
    public void attach(Context context, ViewGroup container) {
        label = new TextView(context);
        label.setBackgroundResource(R.drawable.overlay_background);

        // The padding is 10 dp left and right and 20 dp top and bottom, converted to pixels for
        // the current screen.
        final int cx = ViewUtils.dpToPx(context, 10);
        final int cy = ViewUtils.dpToPx(context, 20);

        label.setPadding(cx, cy, cx, cy);
        label.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        label.setTextColor(Color.WHITE);

        // The label fills the width, wraps its height to the text, and is pinned to the top-left
        // of the parent.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(label, layoutParams);
        // The label starts hidden until show is called.
        label.setVisibility(View.GONE);
    }


    /**
     * Makes the label visible first, then sets the text.
     */
    public void show(String status) {
        if (label != null) {
            label.setVisibility(View.VISIBLE);
            label.setText(status);
        }
    }
}
