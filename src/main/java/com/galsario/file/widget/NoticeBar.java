package com.galsario.file.widget;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

/**
 * A short notice at the bottom of a screen with one action ("view"), dismissed by the caller.
 */
public class NoticeBar {
    private final Snackbar snackbar;

    private NoticeBar(Snackbar snackbar) {
        this.snackbar = snackbar;
        snackbar.setAction(com.galsario.remote.R.string.file_notice_view, v -> snackbar.dismiss());
    }

    /** duration is a Snackbar length: -1 short, 0 long, -2 until dismissed. */
    public static NoticeBar make(View parent, int textResId, int duration) {
        return new NoticeBar(Snackbar.make(parent, textResId, duration));
    }

    public View getActionView() {
        return snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action);
    }

    public TextView getTextView() {
        return snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
    }

    public void show() {
        snackbar.show();
    }

    public void dismiss() {
        snackbar.dismiss();
    }
}
