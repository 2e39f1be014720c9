/*
 * Shows a help banner whose button can chain to the second help item. setArguments reads
 * KEY_SHOW_NEXT_ITEM into a field; when it is true and a listener is set, the button asks the
 * listener for HELP_ITEM_2 before dismissing. Cancelling the dialog, rather than pressing the
 * button, calls the listener's onCancel instead. The flag changes only when setArguments is
 * called.
 */
package com.galsario.remote.xpad.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import databinding.NotificationBannerBinding;

public class HelpItem1DialogFragment extends DialogFragment {
    public static final String TAG = "XpadHelpItem1DialogFragment";
    /**
     * Bundle key for the boolean that enables chaining to the second help item.
     */
    public static final String KEY_SHOW_NEXT_ITEM = "SHOW_NEXT_ITEM";

    /**
     * False unless setArguments finds KEY_SHOW_NEXT_ITEM in a non-null bundle.
     */
    private boolean showNextItem = false;

    /**
     * May stay null; both the button handler and onCancel check it before calling.
     */
    private HelpDismissListener listener;

    public HelpItem1DialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        NotificationBannerBinding binding = NotificationBannerBinding.inflate(inflater, container, false);
        binding.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only when chained and a listener is set does this ask for HELP_ITEM_2 with
                // DEFAULT_ITEM; dismiss() runs in every case.
                if (showNextItem && listener != null) {
                    listener.onHelpItemSelected(HelpDialogFragment.HELP_ITEM_2,
                            HelpDialogFragment.DEFAULT_ITEM);
                }
                dismiss();
            }
        });
        return binding.getRoot();
    }

    @Override
    public void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);
        if (savedInstanceState != null) {
            // A bundle without the key leaves the flag at its current value.
            if (savedInstanceState.containsKey(KEY_SHOW_NEXT_ITEM)) {
                showNextItem = savedInstanceState.getBoolean(KEY_SHOW_NEXT_ITEM);
            }
        }
    }

    public void setListener(HelpDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs only on cancellation, such as back or an outside touch; the button path ends in
        // dismiss and does not call this.
        super.onCancel(dialog);
        if (listener != null) listener.onCancel();
    }
}
