/*
 * Lets the user edit the USB whitelist preference in a text field and saves the raw text on
 * confirm. onCreateDialog loads the preferences and attaches a FormValidator. Its validate accepts
 * empty text or anything UsbWhiteList.isValid passes, and its update shows that verdict through
 * the confirm button and an error message. The stored value is loaded into the field before the
 * dialog is built, and the OnShowListener runs one update once the buttons exist.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.ui.binding.WhitelistInputBinding;

import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.form.FormValidator;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.usb.UsbWhiteList;
import com.galsario.remote.utils.StringUtils;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Edits the USB whitelist text, stored under the white list preference's key (setting 36 reads it).
 */
public class UsbWhiteListDialogFragment extends DialogFragment {

    public static final String TAG = "UsbWhiteListDialogFragment";

    private final Logger logger = LoggerFactory.getLogger("ST-View");

    private AppPreferences settings;
    private WhitelistInputBinding binding;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        settings = ((RemoteApp) getContext().getApplicationContext()).getAppPreferences();

        binding = WhitelistInputBinding.inflate(getLayoutInflater(), null, false);

        FormValidator<String> validator = new FormValidator<String>(binding.whitelistInput.getEditText()) {
            // Last verdict from validate, kept so update can act without validating again.
            private boolean valid = false;

            @Override
            protected void onValidChanged(boolean valid) {
                UsbWhiteListDialogFragment.this.logger.trace("valid:{}", valid);
                // Calls update after the base handling, so the button and the error follow each
                // change of validity.
                super.onValidChanged(valid);
                update();
            }

            @Override
            public void update() {
                UsbWhiteListDialogFragment.this.logger.trace("");
                super.update();
                AlertDialog dlg = (AlertDialog) getDialog();
                final Button button = dlg != null ? dlg.getButton(DialogInterface.BUTTON_POSITIVE) : null;
                // Before the dialog is shown there is no positive button, so nothing changes until
                // the OnShowListener runs.
                if (button == null) return;

                button.setEnabled(valid);
                if (valid) {
                    binding.whitelistInput.setError(null);
                    binding.whitelistInput.setErrorEnabled(false);
                } else {
                    binding.whitelistInput.setError(getString(R.string.usb_whitelist_error));
                }
            }

            @Override
            protected boolean validate(String txt) {
                String trimmed = txt.trim();
                // The empty check uses the untrimmed text: "" is accepted outright, while "   " is
                // not empty and is judged by isValid on the trimmed, empty string.
                valid = StringUtils.isEmpty(txt) || UsbWhiteList.isValid(trimmed);
                return valid;
            }
        };

        // A missing preference reads as an empty string, which the validator accepts.
        String name = settings.getPreferences().getString(getString(R.string.pref_key_usb_white_list), "");
        binding.whitelistInput.getEditText().setText(name);

        final UsbWhiteListDialogFragment fragment = this;
        final AlertDialog dlg = new AlertDialog.Builder(getActivity(), R.style.dialog_theme)
                .setTitle(R.string.usb_whitelist_title)
                .setView(binding.getRoot())
                .setCancelable(false)
                .setPositiveButton(getString(R.string.usb_whitelist_confirm), (dialog, which) -> {
                    final String text = fragment.binding.whitelistInput.getEditText().getText().toString();
                    // Saves the untrimmed text with apply(), which writes in the background; an
                    // empty field is saved as an empty string and the key is kept.
                    fragment.settings.getPreferences().edit().putString(getString(R.string.pref_key_usb_white_list), text).apply();
                })
                .setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> { })
                .create();

        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                binding.whitelistInput.requestFocus();
                // Runs the first update now that the positive button exists, setting the button
                // and error for the loaded text.
                if (validator != null) {
                    validator.update();
                }
            }
        });

        return dlg;
    }
}
