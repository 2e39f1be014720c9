/*
 * Edits a number kept in the app-wide AppPreferences through getRetryCount and setRetryCount.
 * onCreate fetches the preferences. onCreateDialog inflates the layout, pre-fills the field and
 * builds an AlertDialog. After the dialog shows, a FormValidator on the field keeps errorState
 * current. That state recolours the hints, turns OK on or off, and tells the Enter key listener
 * whether to click OK.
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

import app.ui.binding.TimeLimitBinding2;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Edits an app-wide value from getAppPreferences. OK is enabled for an empty field or a whole number
 * from MIN_TIME to MAX_TIME.
 */
public class QuicTimeLimitDialogFragment extends DialogFragment {
    public static final String             TAG      = "DialogFragmentQuicTimeLimit";
    private final       Logger             logger   = LoggerFactory.getLogger("ST-View");
    private             AppPreferences     prefs;
    private             TimeLimitBinding2   binding;
    /**
     * Stays ERR_NONE until validate first runs. The Enter listener clicks OK only in ERR_OK.
     */
    private         QuicTimeLimitError      errorState = QuicTimeLimitError.ERR_NONE;
    /**
     * The bounds are inclusive: "0" and "120" pass, while "121" and "-1" give ERR_OVERFLOW.
     */
    private static final int               MAX_TIME = 120;
    private static final int               MIN_TIME = 0;

    enum QuicTimeLimitError {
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
        binding = TimeLimitBinding2.inflate(getLayoutInflater());

        QuicTimeLimitDialogFragment self = QuicTimeLimitDialogFragment.this;
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                                    .setTitle(R.string.dialog_quic_time_limit)
                                                    .setMessage(null)
                                                    .setView(binding.getRoot())
                                                    .setNegativeButton(R.string.cancel, (dlg, which) -> {

                                                    })
                                                    .setPositiveButton(R.string.ok, (dlg, which) -> {
                                                                           String value = self.binding.timeLimitEdit.getText().toString().trim();
                                                                           // Stores the trimmed text as a String. The empty
                                                                           // field that the validator accepts is passed on as
                                                                           // "".
                                                                           self.prefs.setRetryCount(value);
                                                                       }
                                                    )
                                                    .create();

        // The validator is created in onShow because getButton returns the positive button only
        // after the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                new FormValidator<String>(QuicTimeLimitDialogFragment.this.binding.timeLimitEdit) {
                    private void updateButtonState() {
                        // Both error states colour the hints #E02020 and disable OK. ERR_OK sets
                        // the hints to #999999 and enables OK. ERR_NONE sets #999999 on the edit
                        // field and disables OK. Failures reaching the button are logged.
                        switch (errorState) {
                        case ERR_BAD_FORMAT:
                        case ERR_OVERFLOW:
                            binding.timeLimitHints.setTextColor(Color.parseColor("#E02020"));
                            try {
                                ((AlertDialog) QuicTimeLimitDialogFragment.this.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            } catch (Exception e) {
                                logger.error("Exception:\n", e);
                            }

                            break;
                        case ERR_OK:
                            binding.timeLimitHints.setTextColor(Color.parseColor("#999999"));
                            try {
                                ((AlertDialog) QuicTimeLimitDialogFragment.this.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                            } catch (Exception e) {
                                logger.error("Exception:\n", e);
                            }
                            break;
                        default:
                            binding.timeLimitEdit.setTextColor(Color.parseColor("#999999"));
                            try {
                                ((AlertDialog) QuicTimeLimitDialogFragment.this.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            } catch (Exception e) {
                                logger.error("Exception:\n", e);
                            }
                            break;
                        }
                    }

                    // Skips the repaint when the state has not changed, so each transition updates
                    // the views once.
                    private void setErrorState(QuicTimeLimitError state) {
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
                        // Empty or null text is ERR_OK. Whitespace alone is non-empty, trims to ""
                        // and fails parseInt as ERR_BAD_FORMAT.
                        if (TextUtils.isEmpty(value)) {
                            setErrorState(QuicTimeLimitError.ERR_OK);
                            return true;
                        }

                        String trimmed = value.trim();
                        try {
                            // parseInt accepts a leading sign, so "+30" becomes 30 and passes.
                            // "2147483648" throws and lands in ERR_BAD_FORMAT rather than
                            // ERR_OVERFLOW.
                            int i = Integer.parseInt(trimmed);
                            if (i <= MAX_TIME && i >= MIN_TIME) {
                                setErrorState(QuicTimeLimitError.ERR_OK);
                                return true;
                            } else {
                                setErrorState(QuicTimeLimitError.ERR_OVERFLOW);
                                return false;
                            }
                        } catch (Exception e) {
                            setErrorState(QuicTimeLimitError.ERR_BAD_FORMAT);
                            return false;
                        }
                    }
                };
            }
        });

        // Enter confirms the dialog once the input is valid
        View.OnKeyListener listener = (v, keyCode, event) -> {
            // Fires on key release only and returns false, so the field still sees the key. When
            // the state is not ERR_OK, focus simply returns to the field.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                if (QuicTimeLimitError.ERR_OK != self.errorState) {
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
        // Pre-fills the field with getRetryCount and moves the cursor after it. The getter is
        // called a second time to get the length.
        binding.timeLimitEdit.setText(String.valueOf(prefs.getRetryCount()));
        binding.timeLimitEdit.setSelection(String.valueOf(prefs.getRetryCount()).length());
        return dialog;
    }
}
