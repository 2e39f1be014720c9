/*
 * Shows a modal progress dialog whose message travels in the fragment arguments, so a recreated
 * fragment shows the same text. newInstance stores the message, and onCreateDialog inflates the
 * progress layout and sets that text. The back action can cancel the dialog, but touches outside
 * it cannot.
 */
package com.galsario.remote.usb;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgressDialogFragment extends DialogFragment {
    public final Logger logger = LoggerFactory.getLogger("ST-View");

    public final static String TAG = "ProgressDialogFragment";

    private static final String KEY_MESSAGE = "message";

    public static ProgressDialogFragment newInstance(String message) {
        final ProgressDialogFragment fragment = new ProgressDialogFragment();
        final Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        fragment.setArguments(args);
        fragment.setCancelable(true);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        String message;
        // "Loading..." is used only when there is no arguments bundle; a bundle holding a null
        // message shows no text.
        if (getArguments() != null) {
            message = getArguments().getString(KEY_MESSAGE);
        } else {
            message = "Loading...";
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        final LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Null root because the dialog view has no parent yet, so layout params on the XML root
        // are not applied.
        final View dialogView = inflater.inflate(R.layout.progress_dialog, null);
        ((TextView) dialogView.findViewById(R.id.progress_message)).setText(message);
        builder.setView(dialogView);

        final Dialog dialog = builder.create();
        // Blocks only outside touches; setCancelable(true) from newInstance still lets back
        // cancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
