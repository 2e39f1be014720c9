/*
 * Lets the user set a whole-number size limit from 0 to 40000, saved per account and per sos flag.
 * newInstance stores a SizeLimitArguments in the bundle. onCreate builds UserPrefs for the
 * logged-in account and reads sos back. onCreateDialog pre-fills the field from getSizeValue.
 * After the dialog shows, a FormValidator on the field sets errorState, which colours the hints
 * and enables or disables OK. OK parses the text again, saves it with setSize and then tells the
 * optional listener.
 */
package com.galsario.remote.preference.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galsario.remote.AccountItem;
import com.galsario.remote.R;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.form.FormValidator;
import com.galsario.remote.preference.UserPrefs;

import app.ui.binding.SizeLimitBinding;


import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SizeLimitDialogFragment extends DialogFragment {
    public static final String           TAG      = "DialogFragmentFileSizeLimit";
    private final       Logger           logger   = LoggerFactory.getLogger("ST-View");
    private             UserPrefs        prefs;
    private boolean            sos;
    private         SizeLimitBinding   binding;
    private         OnConfirmListener  listener;
    /**
     * Written by the validator and read by the Enter listener. It is ERR_NONE before validate
     * first runs.
     */
    private         SizeLimitError     errorState = SizeLimitError.ERR_NONE;
    /**
     * The range is inclusive: "40000" passes, while "40001" and "-1" give ERR_OVERFLOW.
     */
    private static final int           MAX_SIZE = 40000;
    private static final int           MIN_SIZE = 0;

    enum SizeLimitError {
        ERR_NONE,
        ERR_OVERFLOW,
        ERR_BAD_FORMAT,
        ERR_OK
    }

    /**
     * Receives the OK click and the sos flag after the new size has been saved.
     */
    public interface OnConfirmListener {
        void onClick(DialogInterface actionDialog, int which, boolean sos);
    }

    /**
     * Packs the arguments into a Bundle under the SizeLimitArguments class name. onCreate reads
     * them back with fromBundle.
     */
    public static Fragment newInstance(@NonNull SizeLimitArguments arg) {
        Fragment fragment = new SizeLimitDialogFragment();
        Bundle bundle = new Bundle();
        arg.toBundle(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle b) {
        super.onCreate(b);

        final RemoteApp              app     = (RemoteApp) this.getActivity().getApplication();
        final AccountItem            account = app.getAppConfig();

        // With no account, the app is sent through logout and auto-login and the activity
        // finishes. Returning early leaves prefs null and sos false, so onCreateDialog skips
        // pre-filling.
        if (account == null) {
            ((RemoteApp)getActivity().getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }

        prefs = new UserPrefs(getActivity().getApplicationContext(), account);

        // Needs the bundle set by newInstance. Only the sos flag is carried.
        sos = SizeLimitArguments.fromBundle(getArguments()).sos;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        logger.trace("");
        binding = SizeLimitBinding.inflate(getLayoutInflater());

        SizeLimitDialogFragment self = SizeLimitDialogFragment.this;
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                                    .setTitle(R.string.dialog_file_size_limit)
                                                    .setMessage(null)
                                                    .setView(binding.getRoot())
                                                    .setNegativeButton(R.string.cancel, (dlg, which) -> {

                                                    })
                                                    .setPositiveButton(R.string.ok, (dlg, which) -> {
                                                                           String value = self.binding.sizeLimitEdit.getText().toString().trim();
                                                                           try {
                                                                               // Parses the text again instead of relying on the
                                                                               // button state. If parsing fails, for example on an
                                                                               // empty field, the catch leaves prefs unchanged and
                                                                               // the listener is not called, though the dialog
                                                                               // still closes.
                                                                               int sizeLimit = Integer.parseInt(value);
                                                                               self.prefs.setSize(self.sos, sizeLimit);
                                                                               // The listener runs only after setSize has
                                                                               // succeeded.
                                                                               if (null != self.listener) self.listener.onClick(dlg, which, self.sos);

                                                                           } catch (Exception e) {

                                                                           }
                                                                       }
                                                    )
                                                    .create();

        // Created on show, when getButton can return the positive button.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                new FormValidator<String>(SizeLimitDialogFragment.this.binding.sizeLimitEdit) {
                    private void updateButtonState() {
                        // Both error states colour the hints #E02020 and disable OK. ERR_OK
                        // colours them #999999 and enables OK. ERR_NONE colours them #999999 and
                        // disables OK. Failures reaching the button are logged, not thrown.
                        switch (errorState) {
                        case ERR_BAD_FORMAT:
                        case ERR_OVERFLOW:
                            binding.sizeLimitHints.setTextColor(Color.parseColor("#E02020"));
                            try {
                                ((AlertDialog) SizeLimitDialogFragment.this.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            } catch (Exception e) {
                                logger.error("Exception:\n", e);
                            }

                            break;
                        case ERR_OK:
                            binding.sizeLimitHints.setTextColor(Color.parseColor("#999999"));
                            try {
                                ((AlertDialog) SizeLimitDialogFragment.this.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                            } catch (Exception e) {
                                logger.error("Exception:\n", e);
                            }
                            break;
                        default:
                            binding.sizeLimitHints.setTextColor(Color.parseColor("#999999"));
                            try {
                                ((AlertDialog) SizeLimitDialogFragment.this.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            } catch (Exception e) {
                                logger.error("Exception:\n", e);
                            }
                            break;
                        }
                    }

                    // Repaints only on a change of state.
                    private void setErrorState(SizeLimitError state) {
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
                        // Unlike the app-wide dialogs, an empty field is not accepted here. ""
                        // fails parseInt and becomes ERR_BAD_FORMAT, which matches the OK
                        // handler's need for a number.
                        if (value == null) {
                            setErrorState(SizeLimitError.ERR_BAD_FORMAT);
                            return false;
                        }

                        String trimmed = value.trim();
                        try {
                            // Leading signs parse, so "+500" becomes 500 and passes. "99999999999"
                            // is too large for an int, throws, and becomes ERR_BAD_FORMAT.
                            int sizeLimit = Integer.parseInt(trimmed);
                            if (sizeLimit <= MAX_SIZE && sizeLimit >= MIN_SIZE) {
                                setErrorState(SizeLimitError.ERR_OK);
                                return true;
                            } else {
                                setErrorState(SizeLimitError.ERR_OVERFLOW);
                                return false;
                            }
                        } catch (Exception e) {
                            setErrorState(SizeLimitError.ERR_BAD_FORMAT);
                            return false;
                        }
                    }
                };
            }
        });

        // Enter confirms the dialog once the input is valid
        View.OnKeyListener listener = (v, keyCode, event) -> {
            // Acts on key release only and returns false so the field still handles the key.
            // Unless the state is ERR_OK, it just refocuses the field.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                if (SizeLimitError.ERR_OK != self.errorState) {
                    self.binding.sizeLimitEdit.requestFocus();
                } else {
                    try {
                        ((AlertDialog) self.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    } catch (Exception e) {
                    }
                }
            }
            return false;
        };
        binding.sizeLimitEdit.setOnKeyListener(listener);
        // prefs is null after the early return in onCreate, and then the field is left empty.
        // Otherwise the saved size is shown with the cursor after it.
        if (prefs != null) {
            binding.sizeLimitEdit.setText(String.valueOf(prefs.getSizeValue(sos)));
            binding.sizeLimitEdit.setSelection(String.valueOf(prefs.getSizeValue(sos)).length());
        }
        return dialog;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }



    /**
     * Serializable carrier for the sos flag. It is stored in the fragment arguments under its
     * canonical class name.
     */
    public static class SizeLimitArguments implements Serializable {
        private final        boolean sos;

        public SizeLimitArguments(boolean sos) {
            this.sos = sos;
        }

        /**
         * Returns null when the key is absent, so the fragment has to be built through
         * newInstance.
         */
        public static SizeLimitArguments fromBundle(@NonNull Bundle b) throws IllegalArgumentException {
            return (SizeLimitArguments) b.getSerializable(SizeLimitArguments.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle b) {
            b.putSerializable(SizeLimitArguments.class.getCanonicalName(), this);
        }
    }
}
