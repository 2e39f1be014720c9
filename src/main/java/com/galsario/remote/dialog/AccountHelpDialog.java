/*
 * Shows a title-less, cancellable help dialog whose scrolling content comes from the
 * ScrollBinding2 layout, styled with the account-help theme and closed with a single OK button.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.binding.ScrollBinding2;
import com.galsario.remote.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.fragment.app.DialogFragment;

public class AccountHelpDialog extends DialogFragment {
    public static final String TAG = "AccountHelpDialogFragment";
    private static final Logger log = LoggerFactory.getLogger("ST-Main");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before onCreateDialog builds the dialog; theme 0 keeps the
        // default theme for that style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ScrollBinding2 binding = ScrollBinding2.inflate(getLayoutInflater());

        // The OK button has no listener, so pressing it just closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.ACCOUNT_HELP_THEME)
                .setView(binding.getRoot())
                .setCancelable(true)
                .setNegativeButton(R.string.OK, null)
                .create();
        return dialog;
    }
}
