/*
 * Drives a screen where the user types an email address and asks for a password reset. onCreate
 * obtains a fragment-scoped ForgotPwdViewModel and registers this fragment as the observer of its
 * resetResult. onCreateView wires a validator that enables the submit button only for a
 * well-formed address. A click builds a ResetPwRequest and hands it to the view model, and each
 * Resource it emits comes back through onChanged, which toggles the button, shows or hides the
 * progress dialog and picks a success, failure or proxy-authentication dialog. All dialogs are
 * child fragments found by tag, so a dialog already on screen is reused or left alone rather than
 * shown twice.
 */
package com.galsario.remote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.MainThread;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.ProgressDialogFragment;
import com.galsario.remote.form.FormValidator;
import com.galsario.remote.resetpw.ResetPwResult;
import com.galsario.remote.resetpw.ResetPwViewModelFactory;
import com.galsario.remote.utils.EmailUtils;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.StringUtils;

import app.ui.binding.ForgotPasswordBinding;
import forgotpwd.ForgotPwdViewModel;

import java.security.cert.X509Certificate;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortalFragmentForgotPwd extends Fragment implements Observer<Resource<ResetPwResult>> {
    private final Logger logger = LoggerFactory.getLogger("ST-Remote");
    /**
     * Tags used to find these dialogs in the child fragment manager; the show and dismiss methods
     * must use the same string for a lookup to succeed.
     */
    private static final String FAILED_DIALOG_TAG = "forgot_pwd_failed_dialog";
    private static final String CONFIRM_DIALOG_TAG = "confirm_dialog";

    private ForgotPasswordBinding binding;

    private ForgotPwdViewModel viewModel;

    /**
     * Written by the email validator on each check and read by the Enter key listener, so pressing
     * Enter submits only when the latest validation passed.
     */
    private boolean emailValid = false;

    /**
     * Argument key whose non-empty string value is copied into the email field when the view is
     * created.
     */
    public static final String EMAIL_KEY = "email";


    /**
     * Dismisses the child dialog registered under the given tag; if no dialog has that tag nothing
     * happens, and any exception is only logged at trace level.
     */
    private void dismissDialog(String tag) {
        try {
            DialogFragment dialog = (DialogFragment) getChildFragmentManager().findFragmentByTag(tag);

            if (null != dialog) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            logger.trace("dismissDialog exception:\n", e);
        }
    }

    /**
     * Pops the parent's back stack, which removes this screen when it was added as a back-stack
     * entry; errors are logged, not thrown.
     */
    private void dismissFragment() {
        try {
            getParentFragmentManager().popBackStack();
        } catch (Exception e) {
            logger.warn("dismissFrag exception:\n", e);
        }
    }

    @MainThread
    private void dismissProgressDialog() {
        // Must match the tag used by showProgressDialog, or the progress dialog is never found and
        // stays on screen.
        dismissDialog("ProgressDialogFragment");
    }


    /**
     * Runs whenever the submit button is clicked: by the user, by Enter in the email field, or by
     * the proxy-authentication dialog being dismissed.
     */
    View.OnClickListener resetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            logger.trace("");
            // A detached fragment has no context for the keyboard service or the application
            // preferences, so the click is ignored.
            if (null == getActivity()) {
                logger.warn("Activity had detached");
                return;
            }
            // hide soft keyboard for sure
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // Without a network no request is built, and the failure dialog below explains why.
            if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {

                com.galsario.remote.preference.AppPreferences preferences = ((RemoteApp) getContext().getApplicationContext()).getAppPreferences();

                com.galsario.remote.resetpw.ResetPwAppInfo appInfo = new com.galsario.remote.resetpw.ResetPwAppInfo.Builder()
                        .setSupported(preferences.isSupported())
                        .setVersion("3.8.4.0")
                        .build();

                UserInfo userInfo = new UserInfo.Builder()
                        .setEmail(binding.emailLayout.getEditText().getText().toString().trim().toLowerCase(Locale.US))
                        .setPersistent(false)
                        .build();

                com.galsario.remote.resetpw.ResetPwRequest resetRequest = new com.galsario.remote.resetpw.ResetPwRequest.Builder()
                        .setUserInfo(userInfo)
                        .setAppInfo(appInfo)
                        .build();

                // The outcome arrives asynchronously through onChanged, not as a return value.
                viewModel.resetPassword(resetRequest);

                // Returning here keeps the network-unavailable dialog for the offline branch only.
                return;
            }
            logger.warn("network is not available, abort reset password");
            showFailedDialog(
                    getString(R.string.networkUnavailableTitle),
                    getString(R.string.networkUnavailableMessage));

        }
    };

    /**
     * Maps each Resource status to UI state. LOADING disables submit and shows the non-cancelable
     * progress dialog. SUCCESS, ERROR and CANCEL all dismiss that dialog and re-enable submit;
     * SUCCESS adds the confirmation dialog and ERROR passes the resource on to handleResetResult.
     */
    @Override
    public void onChanged(Resource<ResetPwResult> resetPwdResultResource) {
        logger.trace("{}", resetPwdResultResource);
        switch (resetPwdResultResource.status) {
            case LOADING:
                setSubmitEnabled(false);
                showProgressDialog(null);
                break;
            case SUCCESS:
                dismissProgressDialog();
                showSuccessDialog();
                setSubmitEnabled(true);
                break;
            case ERROR:
                setSubmitEnabled(true);
                dismissProgressDialog();
                //handle error
                handleResetResult(resetPwdResultResource);
                break;
            case CANCEL:
                setSubmitEnabled(true);
                dismissProgressDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Chooses what to show for an ERROR resource. A non-empty message on the resource takes
     * priority and is shown as is. Otherwise null data shows nothing, and the data's resultCode
     * selects the proxy-authentication dialog, certificate handling or a fixed string.
     */
    @SuppressLint("SwitchIntDef")
    private void handleResetResult(Resource<ResetPwResult> resetPwdResultResource) {
        if (!StringUtils.isEmpty(resetPwdResultResource.message)) {
            showFailedDialog("", resetPwdResultResource.message);
            return;
        }
        ResetPwResult resetPwResult = resetPwdResultResource.data;
        if (resetPwResult == null) {
            return;
        }
        switch (resetPwResult.resultCode) {
            case 2:
                showProxyAuthDialog();
                break;
            case 4:
            case 5:
            case 6:
                // Handle certs
                handleCertificates(resetPwResult.getCertificates());
                break;
            case 100:
                showFailedDialog("", getString(R.string.resetPwdErrorCode100));
                break;
            // Any other code shows the result's message followed by getCode() in parentheses, so a
            // message "Request failed" with code 7 is shown as "Request failed(7)".
            default:
                showFailedDialog("", resetPwResult.getMessage() + "(" + resetPwResult.getCode() + ")");
                break;
        }
    }

    /**
     * The view model is scoped to this fragment, so it and its pending result outlive a
     * configuration change; the factory supplies the application's policy store and lookup client.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.trace("");
        RemoteApp app = (RemoteApp) getActivity().getApplication();
        viewModel = new ViewModelProvider(
                this,
                new ResetPwViewModelFactory(
                        app.getPolicyStore(),
                        app.getLookupClient()))
                .get(ForgotPwdViewModel.class);
        // A proxy-authentication dialog restored by the fragment manager is given
        // submitClickListener again before any result is delivered.
        if (savedInstanceState != null) {
            restoreProxyAuthDialog(savedInstanceState);
        }
        // The fragment itself, not its view, is the lifecycle owner, so observation starts here
        // and lasts until the fragment is destroyed.
        viewModel.resetResult.observe(PortalFragmentForgotPwd.this, PortalFragmentForgotPwd.this);

    }

    /**
     * Submit starts disabled and becomes enabled only once the validator reaches ERR_OK.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("");
        binding = ForgotPasswordBinding.inflate(inflater);

        binding.progressBar.setVisibility(View.GONE);
        setSubmitEnabled(false);
        binding.forgotButton.setOnClickListener(resetListener);

        // The validator watches the email field. lastError starts at ERR_NONE, and updateError
        // applies UI changes only when the outcome changes, so typing more characters of a
        // still-bad address does not set the same error text again.
        new FormValidator<String>(binding.emailLayout.getEditText()) {
            private PortalFragmentForgotPwd.EmailError lastError = PortalFragmentForgotPwd.EmailError.ERR_NONE;

            private void applyError() {
                logger.trace("err:{}", lastError);
                // ERR_BAD_FORMAT shows an inline error and disables submit, and ERR_OK clears it
                // and enables submit. ERR_TOO_SHORT and ERR_NONE clear the error silently but keep
                // submit disabled, so an empty field shows no message.
                switch (lastError) {
                    case ERR_BAD_FORMAT:
                        setSubmitEnabled(false);
                        binding.emailLayout.setError(getString(R.string.emailFormatError));
                        break;
                    case ERR_OK:
                        binding.emailLayout.setError(null);
                        binding.emailLayout.setErrorEnabled(false);
                        setSubmitEnabled(true);
                        break;
                    default:
                        binding.emailLayout.setError(null);
                        binding.emailLayout.setErrorEnabled(false);
                        setSubmitEnabled(false);
                        break;
                }
            }

            private void updateError(PortalFragmentForgotPwd.EmailError err) {
                if (lastError != err) {
                    lastError = err;
                    applyError();
                }
            }

            @Override
            protected void onValidChanged(boolean valid) {
            }


            @Override
            protected boolean validate(String value) {
                // Cleared first so that every early return below leaves it false.
                emailValid = false;
                if (value == null) {
                    updateError(PortalFragmentForgotPwd.EmailError.ERR_TOO_SHORT);
                    return false;
                }
                // Whitespace-only input counts as too short, and the format check sees the trimmed
                // text, matching the trimming done when the request is built.
                String trimmedValue = value.trim();
                if (trimmedValue.length() == 0) {
                    updateError(PortalFragmentForgotPwd.EmailError.ERR_TOO_SHORT);
                    return false;
                }
                if (!EmailUtils.isValid(trimmedValue)) {
                    updateError(PortalFragmentForgotPwd.EmailError.ERR_BAD_FORMAT);
                    return false;
                }
                updateError(PortalFragmentForgotPwd.EmailError.ERR_OK);
                emailValid = true;
                return true;
            }
        };

        // Enter is consumed on both key down and key up so the field does not act on it. Only the
        // up event clicks submit, which gives one click per key press and none while the address
        // is invalid.
        binding.emailLayout.getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (KeyEvent.ACTION_UP == event.getAction()) {
                        if (emailValid)
                            binding.forgotButton.performClick();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Prefills the address passed in the arguments; a missing or empty value leaves the field
        // untouched.
        if (getArguments() != null && !StringUtils.isEmpty(getArguments().getString(EMAIL_KEY, ""))) {
            binding.emailInput.setText(getArguments().getString(EMAIL_KEY));
        }

        return binding.getRoot();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.trace("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logger.trace("");
        // Releases the view references once the view is gone; binding stays null until the next
        // onCreateView.
        binding = null;
    }

    /**
     * Shows the confirmation dialog unless one with CONFIRM_DIALOG_TAG is already present. Its
     * button dismisses the dialog and then pops this screen off the parent back stack.
     */
    private void showSuccessDialog() {
        if (null != getActivity()) {
            try {
                androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
                DialogFragment progressDlgFrag = (DialogFragment) fm.findFragmentByTag(CONFIRM_DIALOG_TAG);
                if (progressDlgFrag == null) {
                    new CommonDialog.Builder()
                            .setTitle(getString(R.string.resetPwdSentTitle))
                            .setMessage(getString(R.string.resetPwdSentMessage))
                            .setCancelable(true)
                            .setLinkify(false)
                            .setPositiveButton(getString(R.string.buttonConfirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dismissDialog(CONFIRM_DIALOG_TAG);
                                    closeAfterConfirm();
                                }
                            })
                            .create().show(getChildFragmentManager(), CONFIRM_DIALOG_TAG);
                    // Commits the show at once so a second call finds the dialog by tag instead of
                    // adding another.
                    fm.executePendingTransactions();
                }
            } catch (Exception e) {
                logger.error("showFailedDialog exception:\n", e);
            }
        }
    }

    /**
     * If a failure dialog is already showing, its title and message are replaced in place instead
     * of stacking a second one. A new dialog is cancelable and linkifies its message.
     */
    @MainThread
    private void showFailedDialog(String title, String msg) {

        if (null != getActivity()) {
            try {
                androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
                DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(FAILED_DIALOG_TAG);
                if (dialog != null) {
                    ((com.galsario.remote.dialog.CommonDialog) dialog).setTitle(title);
                    ((com.galsario.remote.dialog.CommonDialog) dialog).setMessage(msg);
                } else {
                    new com.galsario.remote.dialog.CommonDialog.Builder()
                            .setTitle(title)
                            .setMessage(msg)
                            .setCancelable(true)
                            .setLinkify(true)
                            .create().show(getChildFragmentManager(), FAILED_DIALOG_TAG);
                    fm.executePendingTransactions();
                }
            } catch (Exception e) {
                logger.error("showFailedDialog exception:\n", e);
            }

        }
    }

    /**
     * Shows a non-cancelable progress dialog with the standard progress text, and does nothing if
     * one is already showing under the same tag.
     */
    @MainThread
    private void showProgressDialog(String msg) {

        if (null != getActivity()) {
            try {
                androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
                DialogFragment progressDlgFrag = (DialogFragment) fm.findFragmentByTag("ProgressDialogFragment");
                if (progressDlgFrag != null) {
                    logger.trace("still show, go skip");
                    return;
                }
                ProgressDialogFragment.Config config = new ProgressDialogFragment.Config.ConfigBuilder()
                        .setMessage(getString(R.string.progressMessage))
                        .setCancelable(false)
                        .build();
                ProgressDialogFragment.newInstance(config).show(fm, "ProgressDialogFragment");
                fm.executePendingTransactions();
            } catch (Exception e) {
                logger.error("showProgressDialog exception:\n", e);
            }
        }
    }

    /**
     * Reattaches submitClickListener to a proxy-authentication dialog that the fragment manager
     * recreated; with no such dialog nothing happens.
     */
    private void restoreProxyAuthDialog(Bundle savedInstanceState) {
        logger.trace("");
        if (savedInstanceState != null) {
            ProxyAuthDialogFragment proxyAuthDialog = (ProxyAuthDialogFragment) getChildFragmentManager()
                    .findFragmentByTag("ProxyAuthorizationDialogFragment");
            if (null != proxyAuthDialog) {
                proxyAuthDialog.setDismissListener(submitClickListener);
            }
        }
    }

    /**
     * Dismissing the proxy-authentication dialog clicks submit again, which repeats the whole
     * request path, including the network check and a new request.
     */
    private final android.content.DialogInterface.OnClickListener submitClickListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            binding.forgotButton.performClick();
        }

    };

    /**
     * Shows the proxy-authentication dialog unless one is already present under its tag, and wires
     * its dismissal to resend the request.
     */
    @MainThread
    private void showProxyAuthDialog() {
        try {
            androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
            DialogFragment progressDlgFrag = (DialogFragment) fm.findFragmentByTag("ProxyAuthorizationDialogFragment");
            if (progressDlgFrag == null) {
                ProxyAuthDialogFragment newFragment = new ProxyAuthDialogFragment();

                newFragment.setDismissListener(submitClickListener);

                newFragment.show(fm, "ProxyAuthorizationDialogFragment");
            } else {
                logger.warn("Fragment TAG:{} still in showing, skip", "ProxyAuthorizationDialogFragment");
            }

        } catch (Exception e) {
            logger.error("Show ProxyDialog exception:\n", e);
        }
    }

    /**
     * Reached only from the confirmation dialog's button, so the screen closes after the user
     * acknowledges that the reset was sent.
     */
    @MainThread
    private void closeAfterConfirm() {
        dismissFragment();
    }

    /**
     * Sets both enabled and clickable so a disabled button neither looks active nor handles taps;
     * it reads binding, so it needs a live view.
     */
    private void setSubmitEnabled(boolean enabled) {
        binding.forgotButton.setEnabled(enabled);
        binding.forgotButton.setClickable(enabled);
    }

    @MainThread
    private void handleCertificates(final X509Certificate[] chain) {
    }

    /**
     * Outcome of the latest email validation; ERR_NONE is the state before the first check.
     */
    enum EmailError {
        ERR_NONE,
        ERR_TOO_SHORT,
        ERR_BAD_FORMAT,
        ERR_OK
    }


    /**
     * The back callback is tied to the view lifecycle, so it is removed with the view. While it is
     * active, it pops this screen from the parent back stack in place of the default back
     * handling.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logger.trace("");
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        logger.trace("");
                        dismissFragment();
                    }
                }
        );

    }
}
