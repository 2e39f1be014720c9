/*
 * Presents a prompt for a two-step verification code, with a trust-this-device checkbox and an
 * optional resend link, and reports the outcome to the parent fragment manager as a LoginResult
 * under FRAGMENT_TAG. newInstance packs a LoginArgs into the arguments. onCreateDialog inflates
 * the binding, loads preferences and reads the LoginArgs, then calls setupViews, which needs all
 * three in place. A FormValidator tracks whether the code field is non-blank and drives the
 * positive button through updatePositiveButton. Confirm, cancel and resend each hide the soft
 * keyboard and post one LoginResult, leaving the parent to act on it.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.ui.binding.TwoFactorBinding;

import com.galsario.remote.AccountItem;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.form.FormValidator;
import com.galsario.remote.preference.AppPreferences;


import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginSvFragment extends DialogFragment {
    public static final String FRAGMENT_TAG = "Login2SVFragment";

    /**
     * Compared with LoginArgs.securityMethod after that string is parsed as an int; only
     * LOGIN_MODE_SV changes the layout.
     */
    public static final int LOGIN_MODE_NORMAL = 1;
    public static final int LOGIN_MODE_SV = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ResultCode {

    }

    private final Logger logger = LoggerFactory.getLogger("ST-Main");

    private AppPreferences settings = null;

    private TwoFactorBinding binding;

    /**
     * Filled in onCreateDialog and stays null when no arguments were set; every use checks for
     * null.
     */
    private LoginArgs args;

    //
    // input validation
    //
    private boolean inputValid = false;

    public static DialogFragment newInstance(@NonNull LoginArgs args) {
        LoginSvFragment f = new LoginSvFragment();

        Bundle bundle = new Bundle();
        args.toBundle(bundle);
        f.setArguments(bundle);
        // With cancelation off, back presses and outside touches do not dismiss the prompt, so it
        // closes through its buttons.
        f.setCancelable(false);

        return f;
    }

    private void setupViews() {
        // set initial value for trustDevice CheckBox
        binding.trustDevice.setChecked(settings.getTrustDevice());
        // Each toggle is written to preferences immediately, whichever button later closes the
        // dialog; the confirm result also carries the checkbox state.
        binding.trustDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                settings.setTrustDevice(checked);
            }
        });

        if (args != null) {
            // Parses securityMethod as a number. "2" shows the resend link and the
            // account-specific two-step message, and "1" leaves the layout as inflated. A null or
            // non-numeric value throws NumberFormatException, which the catch swallows, with the
            // same effect as "1". A failure while fetching the account config is swallowed too,
            // after the resend link has already been made visible.
            try {
                if ( Integer.parseInt(args.securityMethod) == LOGIN_MODE_SV) {
                    binding.resendCode.setVisibility(View.VISIBLE);

                    AccountItem accoutItem = ((RemoteApp) getActivity().getApplication()).getAppConfig();
                    binding.message.setText(Html.fromHtml(getString(R.string.two_step_message, accoutItem.accountId)));
                }
            } catch (Exception ex) {
                // just ignore it
            }
            // Runs after the two-step message is set, so a caller-supplied message replaces it.
            if (!TextUtils.isEmpty(args.message)) {
                binding.message.setText(args.message);
            }
            // A preset error stays on the field until updatePositiveButton sees valid input and
            // clears it.
            if (!TextUtils.isEmpty(args.error)) {
                binding.codeLayout.setError(args.error);
            }
        }


        // validation
        new FormValidator<String>(binding.codeLayout.getEditText()) {
            @Override
            protected void onValidChanged(boolean valid) {
                // Cached because the Enter-key handler and updatePositiveButton read this flag
                // instead of validating again.
                inputValid = valid;
                updatePositiveButton();
            }

            @Override
            protected boolean validate(String input) {
                // Whitespace-only input counts as empty: "  " trims to length 0 and is invalid,
                // while " 123 " is valid, although the untrimmed text is what gets reported.
                return input.trim().length() > 0;
            }
        };

        // handle the enter key event
        binding.codeLayout.getEditText().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Acts only on key-up; the matching key-down returns false. On key-up the event is
                // consumed even when the code is invalid. With valid input it clicks the positive
                // button, so Enter takes the same path as a tap.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (KeyEvent.ACTION_UP == event.getAction())) {
                    if (inputValid) {
                        AlertDialog dialog = (AlertDialog) getDialog();
                        final Button button = dialog!=null ? dialog.getButton(DialogInterface.BUTTON_POSITIVE) : null;
                        if (button != null) {
                            button.performClick();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Does nothing before the dialog is shown, because an AlertDialog has no buttons until then;
     * the OnShowListener applies the state again once they exist.
     */
    private void setPositiveEnabled(boolean isEnabled) {
        AlertDialog dialog = (AlertDialog) getDialog();
        final Button button = dialog!=null ? dialog.getButton(DialogInterface.BUTTON_POSITIVE) : null;
        if (button != null) {
            button.setEnabled(isEnabled);
            button.setClickable(isEnabled);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.dialog_theme);
        // Inflated without a parent, because the builder attaches the root view through setView.
        binding = TwoFactorBinding.inflate(getLayoutInflater(), null, false);

        // settings must be loaded before setupViews, which reads and writes the trust flag through
        // it.
        settings = ((RemoteApp) getContext().getApplicationContext()).getAppPreferences();

        builder.setView(binding.getRoot());

        // process the arguments
        if (getArguments() != null) {
            args = LoginArgs.fromBundle(getArguments());
            if (args != null && !TextUtils.isEmpty(args.title)) {
                builder.setTitle(args.title);
            }
        }

        // Called after args is read and before the buttons are added, since the view setup uses
        // args for the message, the error and the resend visibility.
        setupViews();

        // Falls back to the built-in confirm label when no positiveText was supplied.
        builder.setPositiveButton(args != null && !TextUtils.isEmpty(args.positiveText) ? args.positiveText : getString(R.string.two_step_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Hides the keyboard using the content view's window token before the dialog
                // closes.
                InputMethodManager imm = (InputMethodManager) LoginSvFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(binding.getRoot().getWindowToken(), 0);

                FeatureManager.getInstance().reset();

                // prepare the result code
                LoginResult result = new LoginResult(
                        DialogInterface.BUTTON_POSITIVE,
                        false,
                        binding.codeLayout.getEditText().getText().toString(),
                        binding.trustDevice.isChecked()
                );
                // The parent receives which=BUTTON_POSITIVE, resend=false, the raw text of the
                // code field and the checkbox state; AlertDialog dismisses itself after this
                // handler returns.
                getParentFragmentManager().setFragmentResult(FRAGMENT_TAG, result.toBundle());
            }
        });

        builder.setNegativeButton(args != null && !TextUtils.isEmpty(args.negativeText) ? args.negativeText : getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                InputMethodManager imm = (InputMethodManager) LoginSvFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(binding.getRoot().getWindowToken(), 0);

                // prepare the result code
                LoginResult result = new LoginResult(
                        DialogInterface.BUTTON_NEGATIVE,
                        false,
                        "",
                        false
                );
                // Cancel reports BUTTON_NEGATIVE with an empty code and trust=false, whatever the
                // checkbox shows.
                getParentFragmentManager().setFragmentResult(FRAGMENT_TAG, result.toBundle());
            }
        });

        // The resend link also reports which=BUTTON_POSITIVE, so a receiver must check resend
        // first to tell it apart from a confirm; the code is empty. This click does not dismiss
        // the dialog by itself.
        binding.resendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) LoginSvFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                LoginResult result = new LoginResult(
                        DialogInterface.BUTTON_POSITIVE,
                        true,
                        "",
                        false
                );
                getParentFragmentManager().setFragmentResult(FRAGMENT_TAG, result.toBundle());
            }
        });

        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        // The positive button first exists here, so its enabled state is applied on show;
        // validator callbacks that fire earlier find no button.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                updatePositiveButton();
            }
        });
        return dialog;
    }

    /**
     * Valid input clears any error, including one passed in LoginArgs, and enables confirm;
     * invalid input only disables confirm and leaves any existing error in place.
     */
    public void updatePositiveButton() {
        if (inputValid) {
            binding.codeLayout.setError(null);
            binding.codeLayout.setErrorEnabled(false);
            setPositiveEnabled(true);
        } else {
            setPositiveEnabled(false);
        }
    }

    /**
     * Payload posted under FRAGMENT_TAG, which receivers unpack with fromBundle. This file
     * produces three combinations: confirm (positive, resend=false, code set), resend (positive,
     * resend=true, empty code) and cancel (negative).
     */
    public static class LoginResult implements Serializable {
        public final int                    which;
        public final boolean                resend;
        public final String                 code;
        public final boolean                trust;

        public LoginResult(int which, boolean resend, String code, boolean trust) {
            this.which = which;
            this.resend = resend;
            this.code = code;
            this.trust = trust;
        }

        /**
         * Returns null if the bundle has no LoginResult under the canonical-class-name key.
         */
        public static LoginResult fromBundle(@NonNull Bundle args) {
            return (LoginResult) args.getSerializable(LoginResult.class.getCanonicalName());
        }

        public Bundle toBundle() {
            Bundle args = new Bundle();
            args.putSerializable(LoginResult.class.getCanonicalName(), this);
            return args;
        }
    }

    /**
     * Immutable dialog inputs built through Builder; securityMethod is kept as a string and is
     * only parsed in setupViews.
     */
    public static class LoginArgs implements Serializable {
        private final String                   title;
        private final String                   message;
        private final String                   error;

        private final String                   positiveText;
        private final String                   negativeText;

        private final String                   securityMethod;

        public static LoginArgs fromBundle(@NonNull Bundle args) {
            return (LoginArgs) args.getSerializable(LoginArgs.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle args) {
            args.putSerializable(LoginArgs.class.getCanonicalName(), this);
        }

        private LoginArgs(Builder builder) {
            title           = builder.title;
            message         = builder.message;
            error           = builder.error;

            positiveText    = builder.positiveText;
            negativeText    = builder.negativeText;

            securityMethod  = builder.securityMethod;
        }

        public static class Builder {
            private String                   title;
            private String                   message;
            private String                   error;

            private String                   positiveText;
            private String                   negativeText;

            private String                   securityMethod;

            public LoginArgs build() {
                return new LoginArgs(this);
            }

            public Builder setError(String error) {
                this.error = error;
                return this;
            }

            public Builder setMessage(String message) {
                this.message = message;
                return this;
            }

            public Builder setNegativeText(String negativeText) {
                this.negativeText = negativeText;
                return this;
            }

            public Builder setPositiveText(String positiveText) {
                this.positiveText = positiveText;
                return this;
            }

            public Builder setSecurityMethod(String securityMethod) {
                this.securityMethod = securityMethod;
                return this;
            }

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }
        }
    }
}
