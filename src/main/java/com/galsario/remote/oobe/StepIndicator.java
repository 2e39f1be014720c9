/*
 * Restyles the two-step progress header inside a given view (two badges, two labels and a
 * connector line) to show which setup step is current. Each step fragment calls it once from
 * onViewCreated with its own state.
 */
package com.galsario.remote.oobe;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.galsario.remote.R;

public class StepIndicator {
    /**
     * INSTALL_STREAMER marks step one as current; SIGN_IN and WAITING both mark step one done and
     * step two current, and they are styled identically.
     */
    public enum StepState { INSTALL_STREAMER, SIGN_IN, WAITING }

    public static void updateStepIndicator(View view, StepState state) {
        // A null root is ignored, but the child views are looked up without null checks, so the
        // layout must contain all five ids.
        if (view == null) return;

        TextView step1Badge = view.findViewById(R.id.stepOneBadge);
        TextView step1Label = view.findViewById(R.id.stepOneLabel);
        TextView step2Badge = view.findViewById(R.id.stepTwoBadge);
        TextView step2Label = view.findViewById(R.id.stepTwoLabel);
        View connector = view.findViewById(R.id.stepConnector);

        // Colours are parsed on every call: active for the current label, inactive for pending or
        // done labels and the idle connector.
        int colorActive = Color.parseColor("#333333");
        int colorInactive = Color.parseColor("#999999");
        int colorGreen = Color.parseColor("#38832a");

        // Each case sets only what it changes: the connector is green in SIGN_IN and WAITING,
        // and INSTALL_STREAMER sets it back to the inactive grey.
        switch (state) {
            case INSTALL_STREAMER:
                // step1 badge active
                step1Badge.setBackgroundResource(R.drawable.step_badge_active);
                step1Badge.setTextColor(Color.WHITE);
                // The number is written back because the done states clear this badge's text,
                // leaving only the done drawable.
                step1Badge.setText(view.getContext().getString(R.string.stepOneNumber));
                step1Label.setTextColor(colorActive);
                step1Label.setTypeface(null, Typeface.BOLD);
                // step2 badge inactive
                step2Badge.setBackgroundResource(R.drawable.step_badge_inactive);
                // Step two's badge text is never set here, so it keeps whatever the layout
                // provides.
                step2Badge.setTextColor(colorInactive);
                step2Label.setTextColor(colorInactive);
                step2Label.setTypeface(null, Typeface.NORMAL);
                connector.setBackgroundColor(colorInactive);
                break;

            case SIGN_IN:
                // step1 completed
                step1Badge.setBackgroundResource(R.drawable.step_badge_done);
                // The text is emptied so the done drawable shows without the step number.
                step1Badge.setText("");
                step1Label.setTextColor(colorInactive);
                step1Label.setTypeface(null, Typeface.NORMAL);
                // step2 active
                step2Badge.setBackgroundResource(R.drawable.step_badge_active);
                step2Badge.setTextColor(Color.WHITE);
                step2Label.setTextColor(colorActive);
                step2Label.setTypeface(null, Typeface.BOLD);
                connector.setBackgroundColor(colorGreen);
                break;

            case WAITING:
                // step1 completed
                step1Badge.setBackgroundResource(R.drawable.step_badge_done);
                step1Badge.setText("");
                step1Label.setTextColor(colorInactive);
                step1Label.setTypeface(null, Typeface.NORMAL);
                // step2 active (waiting)
                step2Badge.setBackgroundResource(R.drawable.step_badge_active);
                step2Badge.setTextColor(Color.WHITE);
                step2Label.setTextColor(colorActive);
                step2Label.setTypeface(null, Typeface.BOLD);
                connector.setBackgroundColor(colorGreen);
                break;
        }
    }
}
