/*
 * Shows a progress spinner beside a message in an AlertDialog whose only button runs the onCancel
 * callback. The message can be set before or after the dialog exists. It is kept in a field that
 * onCreateDialog reads, and it is also pushed to the live TextView while one is attached.
 */
package com.galsario.file.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A spinner with a message while a transfer batch is prepared; its cancel button stops the batch.
 */
public class LoadingDialog extends DialogFragment {
    private String message;
    private TextView messageView;
    private Runnable onCancel;

    /**
     * messageView is null before the dialog is created and after onDestroyView, and then only the
     * stored text changes.
     */
    public void setMessage(@Nullable String msg) {
        this.message = msg;
        if (messageView != null) {
            messageView.setText(msg);
        }
    }

    public void setOnCancel(Runnable onCancel) {
        this.onCancel = onCancel;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(requireContext()));
        messageView = new TextView(requireContext());
        messageView.setPadding(pad, 0, 0, 0);
        messageView.setText(message);
        layout.addView(messageView);
        return new AlertDialog.Builder(requireContext())
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, (d, which) -> {
                    // The dialog closes on this button either way; without a callback nothing else
                    // happens.
                    if (onCancel != null) {
                        onCancel.run();
                    }
                })
                .create();
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference keeps later setMessage calls from writing to a view that is gone.
        messageView = null;
        super.onDestroyView();
    }
}
