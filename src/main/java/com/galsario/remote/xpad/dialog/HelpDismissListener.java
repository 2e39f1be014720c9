package com.galsario.remote.xpad.dialog;

/**
 * Hears which help page to open next, and when a help page is cancelled.
 */
public interface HelpDismissListener extends HelpDialogFragment.HelpItemListener {
    void onCancel();
}
