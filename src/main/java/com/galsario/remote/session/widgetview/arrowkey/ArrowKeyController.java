/*
 * Places a floating arrow-key pad inside a RelativeLayout, keeps its position per orientation in
 * an ArrowKeyStore, and shows or hides it. The constructor builds the ArrowKeyView, wires its
 * touch listeners, positions it from the saved point for the current orientation (or bottom-left
 * when none) and adds it to the container. Later calls cast the view's params back to
 * RelativeLayout.LayoutParams, so the view must stay in such a parent. Point.x holds the top
 * margin and Point.y the left margin, both when saving and when loading.
 */
package com.galsario.remote.session.widgetview.arrowkey;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.galsario.remote.session.input.InputSender;
import com.galsario.remote.session.widgetview.ArrowKeyPosition;
import com.galsario.remote.session.widgetview.ArrowKeyStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArrowKeyController {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Trackpad");

    private final ArrowKeyStore store;
    private final ArrowKeyView arrowKeyView;
    private final Context context;
    private final RelativeLayout container;
    private boolean suppressHide = false;
    private boolean suppressShow;

    public ArrowKeyController(Context context,
                              RelativeLayout container,
                              ArrowKeyStore store,
                              InputSender keyListener
    )
    {

        this.context = context;

        this.container = container;

        this.store = store;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Without bindTouchListeners the four buttons would send nothing to the given InputSender.
        arrowKeyView = new ArrowKeyView(context, null, 0, keyListener);
        arrowKeyView.bindTouchListeners();

        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int orientation = context.getResources().getConfiguration().orientation;
        ArrowKeyPosition keyPosition = loadSavedPosition(orientation);
        // With no saved point the pad is pinned bottom-left; otherwise it is top-aligned and
        // offset, e.g. a saved (120, 40) gives topMargin 120 and leftMargin 40.
        if (keyPosition == null) {
            containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            containerLayoutParams.topMargin = (int) keyPosition.top;
            containerLayoutParams.leftMargin = (int) keyPosition.left;
        }
        // Initial visibility follows only the enabled flag; the suppress flags matter from
        // updateVisibility on.
        boolean visiable = store.isEnabled();
        if (visiable) {
            arrowKeyView.setVisibility(View.VISIBLE);
        } else {
            arrowKeyView.setVisibility(View.GONE);
        }
        // Returning true consumes generic motion events on the pad, so they are not handled
        // further.
        arrowKeyView.setOnGenericMotionListener((v, event) -> true);
        container.addView(arrowKeyView, containerLayoutParams);
    }

    /**
     * Returns null when the store has no point for that orientation, which callers treat as the
     * default placement.
     */
    @Nullable
    private ArrowKeyPosition loadSavedPosition(int orientation) {
        Point p;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            p = store.getLandscapePosition();
        } else {
            p = store.getPosition();
        }
        if (p == null) {
            return null;
        } else {
            return new ArrowKeyPosition.ArrowKeyPositionBuilder(ArrowKeyPosition.Type.ARROWKEY)
                    .setTop(p.x)
                    .setLeft(p.y)
                    .build();
        }

    }

    /**
     * Clearing ALIGN_PARENT_BOTTOM, possibly left over from the default placement, lets the top
     * rule and topMargin decide the vertical position. The new margins are then saved for the
     * current orientation.
     */
    private void applyPosition(int top, int left) {
        RelativeLayout.LayoutParams containerLp = (RelativeLayout.LayoutParams) arrowKeyView.getLayoutParams();
        containerLp.topMargin = top;
        containerLp.leftMargin = left;
        containerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        containerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        arrowKeyView.setLayoutParams(containerLp);

        Point point = new Point(top, left);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            store.saveLandscapePosition(point);
        } else {
            store.savePosition(point);
        }
    }

    /**
     * Hides the pad as a side effect, then returns the saved position, or one with top and left of
     * -1 when nothing is saved.
     */
    public ArrowKeyPosition getPosition(int orientation) {
        if (isShowing()) {
            hide();
        }

        ArrowKeyPosition keyInfo = loadSavedPosition(orientation);
        if (keyInfo != null) {
            return keyInfo;
        }

        return new ArrowKeyPosition.ArrowKeyPositionBuilder(ArrowKeyPosition.Type.ARROWKEY)
                .setTop(-1)
                .setLeft(-1)
                .build();
    }

    /**
     * isShown() requires the view and all its ancestors to be visible and attached; returns
     * whether anything was hidden.
     */
    public boolean hide() {
        Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        if (arrowKeyView.isShown()) {
            arrowKeyView.startAnimation(fadeOut);
            arrowKeyView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public boolean isShowing() {
        return arrowKeyView.isShown();
    }

    /**
     * With nothing saved, the params are replaced by bottom alignment only and nothing is written
     * to the store.
     */
    public void restorePosition(int orientation) {
        ArrowKeyPosition keyInfo = loadSavedPosition(orientation);
        if (keyInfo == null) {
            RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            containerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            arrowKeyView.setLayoutParams(containerLp);
            return;
        }

        applyPosition((int) keyInfo.top, (int) keyInfo.left);
    }

    /**
     * The pad is VISIBLE only when enabled and neither suppress flag is set.
     */
    public void updateVisibility() {
        boolean visiable = store.isEnabled();
        if (!visiable || suppressShow || suppressHide) {
            arrowKeyView.setVisibility(View.GONE);
        } else {
            arrowKeyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the pad when enabled regardless of the suppress flags, and saves the new position even
     * when it stays hidden.
     */
    public void moveTo(int top, int left) {
        if (store.isEnabled()) {
            show();
        }
        applyPosition(top, left);
    }

    /**
     * Neither setter changes visibility until updateVisibility runs.
     */
    public ArrowKeyController setSuppressHide(boolean suppress) {
        suppressHide = suppress;
        return this;
    }


    public ArrowKeyController setSuppressShow(boolean suppress) {
        suppressShow = suppress;
        return this;
    }

    /**
     * An animation failure is only logged, so the pad still becomes VISIBLE.
     */
    public void show() {
        try {
            Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            fadeIn.setInterpolator(context, android.R.anim.decelerate_interpolator);
            arrowKeyView.startAnimation(fadeIn);
        } catch (Exception e) {
            LOGGER.error("startAnimation error: \n", e);
        }
        arrowKeyView.setVisibility(View.VISIBLE);
    }
}
