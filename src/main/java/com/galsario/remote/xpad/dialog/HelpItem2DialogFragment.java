/*
 * Shows a full-screen help banner on a transparent window. setArguments reads
 * KEY_HELP_HINT_FINISH; when it is true, the button reports NO_ITEM for both the topic and the
 * selection to the listener before dismissing, and otherwise it only dismisses. onResume resizes
 * the window to match its parent, clears its background and adds the fullscreen flag on every
 * resume. Cancelling forwards to the listener's onCancel.
 */
package com.galsario.remote.xpad.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import databinding.MessageBannerBinding;

public class HelpItem2DialogFragment extends DialogFragment {
    public static final String TAG = "XpadHelpItem2DialogFragment";
    private static final String BROWSING_TOOLS_TITLE = "Browsing Tools(Win)";
    /**
     * Bundle key for the boolean that makes the button report to the listener.
     */
    public static final String KEY_HELP_HINT_FINISH = "HELP_HINT_FINISH";
    /**
     * Read from KEY_HELP_HINT_FINISH in setArguments; stays false if the bundle is null or lacks the key.
     */
    private boolean hintFinished = false;
    private HelpDismissListener listener;

    public HelpItem2DialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Main UI creation of  dialog.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {

        MessageBannerBinding binding = MessageBannerBinding.inflate(inflater, container, false);
        binding.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports NO_ITEM for both arguments only when the hint is finished and a listener
                // is set; dismiss() runs either way.
                if (hintFinished) {
                    if (listener != null) listener.onHelpItemSelected(HelpDialogFragment.NO_ITEM,
                            HelpDialogFragment.NO_ITEM);
                }
                dismiss();
            }
        });
        return binding.getRoot();
    }

    @Override
    public void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);
        // A bundle without the key leaves hintFinished unchanged.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_HELP_HINT_FINISH)) {
            hintFinished = savedInstanceState.getBoolean(KEY_HELP_HINT_FINISH);
        }
    }

    public void setListener(HelpDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getDialog() may return null, in which case the window is left unchanged.
        Dialog dlg = getDialog();
        if (dlg != null) {
            // Both dimensions fill the parent, so the banner covers the whole screen.
            final int w = ViewGroup.LayoutParams.MATCH_PARENT;
            final int h = ViewGroup.LayoutParams.MATCH_PARENT;
            // Runs after the dialog is shown, so this size replaces the window's default size, and
            // it is reapplied on each resume.
            dlg.getWindow().setLayout(w, h);
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached only on cancellation; the button path does not call the listener's onCancel.
        if (listener != null) listener.onCancel();
    }
}
