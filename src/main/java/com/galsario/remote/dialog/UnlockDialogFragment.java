/*
 * Gates an action behind the password of the app's current account. Typing non-blank text enables
 * Confirm. Clicking Confirm, or pressing Enter with valid input, locks the form and shows a
 * separate spinner fragment. It then asks the UserViewModel for the account record and observes
 * the result in onChanged. There the trimmed input's hash is compared with the stored hash. A
 * match removes the spinner and this dialog and then tells the listener true. A mismatch unlocks
 * the form and shows an error. Cancel dismisses and reports false.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.AccountItem;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.database.AccountRecord;
import com.galsario.remote.database.ServerQuery;
import com.galsario.remote.database.viewmodel.MainViewModelFactory;
import com.galsario.remote.database.viewmodel.UserViewModel;
import com.galsario.remote.form.FormValidator;
import com.galsario.remote.security.PasswordHashUtils;
import com.galsario.remote.utils.AccountUtils;

import app.ui.binding.UnlockPasswordBinding;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks for the password and compares its hash with the stored AccountRecord. Query results arrive
 * in onChanged() through the Observer interface.
 */
public class UnlockDialogFragment extends DialogFragment implements Observer<AccountRecord> {
    public static final String TAG = "DialogFragmentUnlock";

    /**
     * The spinner is added to the parent fragment manager under this tag. showProgress and
     * dismissFragment both find it by this tag, so at most one spinner is shown through them.
     */
    private final static String PROGRESS_TAG = "DIALOG_PROGRESS_TAG";
    private final static String FAILED_TAG = "DIALOG_FAILED_TAG";

    public interface UnlockListener {
        void onResult(boolean result);
    }

    /**
     * Serialized whole into the arguments Bundle under its canonical class name. account is
     * required and gateway may be null.
     */
    public static class UnlockArguments implements Serializable {
        @NonNull
        private final String account;
        private final String gateway;

        public static class UnlockArgumentsBuilder {
            private String account;
            private String gateway;

            public UnlockArgumentsBuilder() {
            }

            public UnlockArgumentsBuilder setAccount(String account) {
                this.account = account;
                return this;
            }

            public UnlockArgumentsBuilder setGateway(String gateway) {
                this.gateway = gateway;
                return this;
            }

            public UnlockArguments build() {
                return new UnlockArguments(this);
            }
        }

        public static UnlockArguments fromBundle(@NonNull Bundle bundle) {
            // Returns null when the Bundle has no entry under this key.
            return (UnlockArguments) bundle.getSerializable(UnlockArguments.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(UnlockArguments.class.getCanonicalName(), this);
        }

        /**
         * Only a null account is rejected here, so an empty string passes.
         */
        private UnlockArguments(UnlockArgumentsBuilder builder) {
            account = builder.account;
            gateway = builder.gateway;
            if (account == null) {
                throw new IllegalArgumentException("account should not be empty");
            }
        }
    }

    /**
     * A bare non-cancelable spinner that lives as its own fragment beside this dialog, so it can
     * be found and dismissed by tag.
     */
    public static class ProgressDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
            return dialog;
        }
    }

    /**
     * The listener is not part of the arguments, so callers must call setListener on the returned
     * fragment.
     */
    public static DialogFragment newInstance(@NonNull UnlockArguments args) {
        UnlockDialogFragment fragment = new UnlockDialogFragment();
        Bundle argument = new Bundle();
        args.toBundle(argument);
        fragment.setArguments(argument);
        return fragment;
    }

    private final Logger logger = LoggerFactory.getLogger("ST-SRS");

    private UnlockPasswordBinding binding;
    private UnlockArguments args;
    private UserViewModel viewModel;
    private UnlockListener listener;
    /**
     * Kept up to date by the FormValidator on each text change, and read by the Enter key handler.
     */
    private boolean inputValid = false;

    /**
     * Looks the dialog up by tag in getParentFragmentManager() and calls dismiss() on it. A missing tag is a no-op, and
     * exceptions are logged.
     */
    private void dismissFragment(final String tag) {
        try {
            FragmentManager fm = getParentFragmentManager();
            DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
            logger.warn("Exception:\n", ex);
        }
    }

    /**
     * Hands resultCode to the target fragment under the target request code, with no data Intent.
     * The dialog is dismissed whether or not a target is set.
     */
    private void sendResult(int resultCode) {
        logger.trace("result:{}", resultCode);
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            Intent intent = null;
            targetFragment.onActivityResult(getTargetRequestCode(), resultCode, intent);
        }
        dismiss();
    }

    /**
     * Undoes showLoading: it re-enables the field and Confirm, sets the error text and removes the
     * spinner. The button lookup is guarded because getDialog() may be null or not yet shown.
     */
    private void showError() {
        binding.unlockPwdEdit.setEnabled(true);
        binding.unlockPwdEdit.setError(getString(R.string.unlock_password_incorrect));

        try {
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        } catch (Exception ignored) {

        }
        dismissFragment(PROGRESS_TAG);
    }

    /**
     * Locks the field and Confirm so no second query can start while one is pending, and clears
     * any earlier error.
     */
    private void showLoading() {
        binding.unlockPwdEdit.setEnabled(false);
        binding.unlockPwdEdit.setError(null);

        try {
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        } catch (Exception ignored) {
        }

        showProgress();
    }

    /**
     * Input stays locked and the spinner is removed before dismiss(). The listener hears true last.
     */
    private void onSuccess() {
        // The form stays locked instead of being unlocked, so nothing can be submitted during the
        // dismiss.
        binding.unlockPwdEdit.setEnabled(false);
        binding.unlockPwdEdit.setError(null);

        try {
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        } catch (Exception ignored) {
        }

        dismissFragment(PROGRESS_TAG);
        dismiss();

        if (this.listener != null) {
            listener.onResult(true);
        }
    }

    private void loadArguments(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        args = UnlockArguments.fromBundle(bundle);
    }

    /**
     * Returns early if a spinner with the tag already exists, so repeated clicks don't stack
     * spinners.
     */
    private void showProgress() {
        FragmentManager fm = getParentFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(PROGRESS_TAG);
        if (dialog != null) {
            logger.trace("already shown progress dialog");
            return;
        }

        try {
            dialog = new ProgressDialogFragment();
            dialog.setCancelable(false);
            dialog.show(fm, PROGRESS_TAG);
            // Commits the show at once, so a following findFragmentByTag, for example from
            // showError, can see the spinner.
            fm.executePendingTransactions();
        } catch (IllegalStateException ex) {
            // show() can throw IllegalStateException once the fragment manager has saved its
            // state. The error is logged and no spinner is shown.
            logger.warn("Exception:\n", ex);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments(getArguments());

        // The ViewModel is scoped to this fragment, so it is created once per fragment instance
        // and survives a dialog rebuild.
        ViewModelProvider viewProvider = new ViewModelProvider(this, new MainViewModelFactory(getContext()));
        viewModel = viewProvider.get(UserViewModel.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        binding = UnlockPasswordBinding.inflate(getLayoutInflater());
        try {
            binding.unlockPwdEdit.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        } catch (Exception ignored) {
        }
        // args is set from the arguments in onCreate; newInstance always supplies it.
        binding.account.setText(args.account);

        // The positive and negative buttons are created with null handlers. Their real listeners
        // are attached in the OnShowListener, which replaces the default click behavior, so a
        // Confirm click does not close the dialog before the check is done.
        Dialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme).setTitle(getString(R.string.unlock_title))
                                            .setMessage(getString(R.string.unlock_message))
                                            .setView(binding.getRoot())
                                            .setNegativeButton(R.string.cancel, null)
                                            .setPositiveButton(R.string.confirm, null)
                                            .create();

        dialog.setOnShowListener((DialogInterface.OnShowListener) (iface -> {
            // getButton returns the button only once the dialog is shown, which is why this runs
            // in OnShowListener.
            Button button = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            button.setOnClickListener(v -> {
                showLoading();
                AccountItem account = ((RemoteApp) getContext().getApplicationContext()).getAppConfig();
                // The lookup key comes from the app config's account fields. args.account is only
                // shown in the form.
                String ownerAccount = AccountUtils.buildKey(account.isSpecialAccount, account.accountId, account.normalizedEmail);
                // Each click issues a new query and hands this to observe() as the Observer, so the
                // result lands in onChanged().
                viewModel.getUser(new ServerQuery(ownerAccount, false))
                         .observe(this, this);
            });

            Button cancel = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
            // The dialog is dismissed before the listener hears false.
            cancel.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onResult(false);
                }
            });
        }));

        // validate trims before counting, so "   " counts as empty and Confirm stays disabled,
        // while " a " is valid.
        FormValidator<String> textWatcher = new FormValidator<String>(binding.unlockPwdEdit.getEditText()) {
            @Override
            protected boolean validate(String data) {
                return data.trim()
                           .length() > 0;
            }

            @Override
            protected void onValidChanged(boolean result) {
                inputValid = result;
                try {
                    ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                              .setEnabled(inputValid);
                } catch (Exception ex) {
                    logger.error("Exception:\n", ex);
                }
            }
        };

        // Acts on key release only. Invalid input sends focus back to the field. Valid input fires
        // the same click path as Confirm, but only while the field is enabled, that is, not during
        // a pending query. Returning false lets normal key handling continue.
        View.OnKeyListener onKeyListener = (v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                if (!inputValid) {
                    binding.unlockPwdEdit.requestFocus();
                } else if (binding.unlockPwdEdit.isEnabled()) {
                    try {
                        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    } catch (Exception e) {
                        logger.error("Exception:\n", e);
                    }
                }
            }
            return false;
        };
        binding.unlockPwdEdit.setOnKeyListener(onKeyListener);

        return dialog;
    }

    @Override
    public void onChanged(AccountRecord accountRecord) {
        // Trimmed the same way as in validate, so leading or trailing spaces never reach the hash.
        String input = binding.unlockPwdEdit.getEditText()
                                            .getText()
                                            .toString()
                                            .trim();
        try {
            String inputHash = PasswordHashUtils.hash(input.getBytes());
            // A null record counts as a wrong password. Letter case is ignored when comparing the
            // hash strings.
            if ((accountRecord == null) || !inputHash.equalsIgnoreCase(accountRecord.getPasswordHash())) {
                showError();
                return;
            }
            onSuccess();
        } catch (Exception e) {
            // An exception from hashing or comparing is only logged. Neither showError nor
            // onSuccess runs after it.
            logger.error("Exception e:\n", e);
        }
    }

    public void setListener(UnlockListener listener) {
        this.listener = listener;
    }
}
