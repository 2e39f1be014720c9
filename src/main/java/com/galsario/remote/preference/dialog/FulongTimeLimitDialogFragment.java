/*
 * Lets the user edit a timeout held as text in the app-wide AppPreferences. onCreate fetches the
 * preferences. onCreateDialog inflates the layout, fills the field from getTimeoutMillis and puts
 * the cursor at the end. When the dialog is shown, a FormValidator on the field updates
 * errorState, which recolours the hints and enables or disables OK. OK saves the trimmed text with
 * setTimeoutMillis. Enter clicks OK only while the state is ERR_OK.
 */
package com.galsario.remote.preference.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.form.FormValidator;
import com.galsario.remote.preference.AppPreferences;

import app.ui.binding.TimeLimitBinding;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Edits an app-wide value taken from getAppPreferences, not a per-account one. It has no arguments
 * and no confirm listener.
 */
public class FulongTimeLimitDialogFragment extends DialogFragment {
    public static final String             TAG      = "DialogFragmentFulongTimeLimit";
    private final       Logger             logger   = LoggerFactory.getLogger("ST-View");
    private             AppPreferences     prefs;
    private             TimeLimitBinding   binding;
    /**
     * Written by the validator and read by the Enter key listener. It stays ERR_NONE until
     * validate first runs.
     */
    private         FulongTimeLimitError      errorState = FulongTimeLimitError.ERR_NONE;
    /**
     * Because MAX_VALUE is Integer.MAX_VALUE, every parsed int passes the upper check. A larger
     * number such as "2147483648" makes parseInt throw and is reported as ERR_BAD_FORMAT. So
     * ERR_OVERFLOW is reached only by negatives.
     */
    private static final int               MAX_VALUE = Integer.MAX_VALUE;
    private static final int               MIN_VALUE = 0;

    enum FulongTimeLimitError {
        ERR_NONE,
        ERR_OVERFLOW,
        ERR_BAD_FORMAT,
        ERR_OK
    }

    @Override
    public void onCreate(@Nullable Bundle b) {
        super.onCreate(b);
        prefs = ((RemoteApp)getContext().getApplicationContext()).getAppPreferences();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        logger.trace("");
        binding = TimeLimitBinding.inflate(getLayoutInflater());

        FulongTimeLimitDialogFragment self = FulongTimeLimitDialogFragment.this;
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                                    .setTitle(R.string.dialog_fulong_time_limit)
                                                    .setMessage(null)
                                                    .setView(binding.getRoot())
                                                    .setNegativeButton(R.string.cancel, (dlg, which) -> {

                                                    })
                                                    .setPositiveButton(R.string.ok, (dlg, which) -> {
                                                                           String value = self.binding.timeLimitEdit.getText().toString().trim();
                                                                           // The text is passed on as typed after trimming. An
                                                                           // empty field, which the validator accepts, reaches
                                                                           // setTimeoutMillis as an empty string.
                                                                           self.prefs.setTimeoutMillis(value);
                                                                       }
                                                    )
                                                    .create();

        // The validator is attached on show so the positive button exists when updateButtonState
        // asks for it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                new FormValidator<String>(FulongTimeLimitDialogFragment.this.binding.timeLimitEdit) {
                    private void updateButtonState() {
                        // Both error states colour the hints #E02020 and disable OK. ERR_OK sets
                        // the hints back to #999999 and enables OK. ERR_NONE sets #999999 on the
                        // edit field itself and disables OK.
                        switch (errorState) {
                        case ERR_BAD_FORMAT:
                        case ERR_OVERFLOW:
                            binding.timeLimitHints.setTextColor(Color.parseColor("#E02020"));
                            try {
                                ((AlertDialog) FulongTimeLimitDialogFragment.this.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            } catch (Exception e) {
                                logger.error("Exception:\n", e);
                            }

                            break;
                        case ERR_OK:
                            binding.timeLimitHints.setTextColor(Color.parseColor("#999999"));
                            try {
                                ((AlertDialog) FulongTimeLimitDialogFragment.this.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                            } catch (Exception e) {
                                logger.error("Exception:\n", e);
                            }
                            break;
                        default:
                            binding.timeLimitEdit.setTextColor(Color.parseColor("#999999"));
                            try {
                                ((AlertDialog) FulongTimeLimitDialogFragment.this.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            } catch (Exception e) {
                                logger.error("Exception:\n", e);
                            }
                            break;
                        }
                    }

                    // Repaints only when the state changes. Typing "12" and then "123" touches the
                    // button once.
                    private void setErrorState(FulongTimeLimitError state) {
                        if (errorState != state) {
                            errorState = state;
                            updateButtonState();
                        }
                    }

                    @Override
                    protected void onValidChanged(boolean valid) {

                    }

                    @Override
                    protected boolean validate(String value) {
                        // An empty or null field is ERR_OK. Whitespace alone is not empty here, so
                        // "  " trims to "" and fails parseInt as ERR_BAD_FORMAT.
                        if (TextUtils.isEmpty(value)) {
                            setErrorState(FulongTimeLimitError.ERR_OK);
                            return true;
                        }

                        String trimmed = value.trim();
                        try {
                            int i = Integer.parseInt(trimmed);
                            // For example, "30" gives ERR_OK and "-1" gives ERR_OVERFLOW.
                            if (i <= MAX_VALUE && i >= MIN_VALUE) {
                                setErrorState(FulongTimeLimitError.ERR_OK);
                                return true;
                            } else {
                                setErrorState(FulongTimeLimitError.ERR_OVERFLOW);
                                return false;
                            }
                        } catch (Exception e) {
                            // Any parse failure, such as "1.5" or "abc", becomes ERR_BAD_FORMAT.
                            setErrorState(FulongTimeLimitError.ERR_BAD_FORMAT);
                            return false;
                        }
                    }
                };
            }
        });

        // Enter confirms the dialog once the input is valid
        View.OnKeyListener listener = (v, keyCode, event) -> {
            // Fires on key release only and never consumes the event. Without ERR_OK it just keeps
            // focus on the field.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                if (FulongTimeLimitError.ERR_OK != self.errorState) {
                    self.binding.timeLimitEdit.requestFocus();
                } else {
                    try {
                        ((AlertDialog) self.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    } catch (Exception e) {
                    }
                }
            }
            return false;
        };

        binding.timeLimitEdit.setOnKeyListener(listener);
        // getTimeoutMillis is read twice: once for the text and once for the cursor position at
        // its end.
        binding.timeLimitEdit.setText(String.valueOf(prefs.getTimeoutMillis()));
        binding.timeLimitEdit.setSelection(String.valueOf(prefs.getTimeoutMillis()).length());
        return dialog;
    }
}
