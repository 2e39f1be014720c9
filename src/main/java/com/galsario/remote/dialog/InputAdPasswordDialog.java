/*
 * Asks for a new password twice, enables the confirm button once both trimmed entries are
 * non-empty and equal, and reports the outcome to the parent fragment manager under TAG. Callers
 * build an Args through ArgsBuilder and pass it to newInstance, which serializes it into the
 * fragment arguments. onCreateView reads the Args back and then calls setupDialog, which fills the
 * text, wires both fields and all three buttons, and picks colors by server type. Confirm posts a
 * PasswordResult with the trimmed password and session id, and cancel posts one with null strings
 * and zero id. The secondary button passes control to the delegate supplied through setDelegate
 * and removes this fragment without posting anything.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.session.connector.mvvm.delegate.ConnectorCallback;
import com.galsario.remote.utils.StringUtils;

import com.galsario.remote.R;

import viewbinding.InputAdPasswordBinding;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputAdPasswordDialog extends DialogFragment {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    public static final String TAG = "InputADPasswordDialog";

    /**
     * Used only by the secondary button to open the other input dialog; it is set through
     * setDelegate and is not part of the arguments bundle.
     */
    private ConnectorCallback delegate;
    /**
     * Filled from the arguments in onCreateView; setupDialog dereferences it throughout, so it
     * depends on the fragment having been created through newInstance.
     */
    private Args args;

    private InputAdPasswordBinding binding;

    /**
     * Request data that cannot change after build. It is created only through ArgsBuilder and
     * travels as one Serializable stored under its canonical class name.
     */
    public static class Args implements Serializable {
        private final ServerBean server;

        private final long sessionId;

        private final String username;

        private final boolean allowSave;

        private final boolean forceLogin;

        /**
         * Returns null when the bundle has no entry under the key that saveToBundle writes.
         */
        public static Args fromBundle(@NonNull Bundle bundle) {
            return (Args) bundle.getSerializable(Args.class.getCanonicalName());
        }

        public void saveToBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(Args.class.getCanonicalName(), this);
        }

        private Args(ArgsBuilder builder) {
            this.server = builder.server;
            this.sessionId = builder.sessionId;
            this.username = builder.username;
            this.allowSave = builder.allowSave;
            this.forceLogin = builder.forceLogin;
        }

        /**
         * Fields left unset keep Java defaults: server and username null, session id zero and both
         * flags false.
         */
        public static class ArgsBuilder {
            private ServerBean server;

            private long sessionId;

            private String username;

            private boolean allowSave;

            private boolean forceLogin;

            public Args build() {
                return new Args(this);
            }

            public ArgsBuilder setSessionId(long sessionId) {
                this.sessionId = sessionId;
                return this;
            }

            public ArgsBuilder setAllowSave(boolean save) {
                allowSave = save;
                return this;
            }

            public ArgsBuilder setUsername(String username) {
                this.username = username;
                return this;
            }

            public ArgsBuilder setForceLogin(boolean forceLogin) {
                this.forceLogin = forceLogin;
                return this;
            }

            public ArgsBuilder setServer(ServerBean server) {
                this.server = server;
                return this;
            }
        }
    }

    /**
     * Travels as a single Serializable inside the result bundle. A confirm always sets
     * saveCredentials to true. A cancel sends null strings, zero session id and false, which is
     * how a listener can tell the two cases apart.
     */
    public static class PasswordResult implements Serializable {
        public final String serverName;
        public final String serverAddress;
        public final String password;
        public final long sessionId;
        public final boolean saveCredentials;

        public PasswordResult(String serverName, String serverAddress, String password, long sessionId, boolean saveCredentials) {
            this.serverName = serverName;
            this.serverAddress = serverAddress;
            this.password = password;
            this.sessionId = sessionId;
            this.saveCredentials = saveCredentials;
        }

        public static PasswordResult fromBundle(@NonNull Bundle bundle) {
            return (PasswordResult) bundle.getSerializable(PasswordResult.class.getCanonicalName());
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putSerializable(PasswordResult.class.getCanonicalName(), this);
            return bundle;
        }
    }

    /**
     * The arguments bundle is the only route for Args into the instance, so the request survives
     * when the fragment is recreated.
     */
    public static DialogFragment newInstance(@NonNull Args args) {
        InputAdPasswordDialog dialog = new InputAdPasswordDialog();

        Bundle bundle = new Bundle();
        args.saveToBundle(bundle);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the standard dialog frame and applies the input_dialog theme; setupDialog later
        // sets the window background per server type.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.input_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Arguments are parsed here, just before setupDialog, which reads args on almost every
        // line.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            args = Args.fromBundle(bundle);
        }

        binding = InputAdPasswordBinding.inflate(getLayoutInflater(), null, false);
        // getDialog() is already non-null here because androidx DialogFragment creates the dialog
        // while obtaining the layout inflater, before onCreateView.
        setupDialog(getDialog());
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Picks one of three states from the trimmed text. For example, "abc" and " abc" match after
     * trimming and enable confirm. "abc" and "abd" show the mismatch error and disable it. An
     * empty password or an empty confirmation hides the error and disables the button, so no error
     * appears while the second field is still blank.
     */
    private void updatePasswordState() {
        String password = binding.passwordEdit.getText().toString().trim();
        String confirm = binding.confirmEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(password) && password.equals(confirm)) {
            binding.errorText.setText("");
            binding.errorText.setVisibility(View.GONE);
            binding.confirmButton.setEnabled(true);
        } else if (!StringUtils.isEmpty(password) && !StringUtils.isEmpty(confirm) && !password.equals(confirm)) {
            binding.errorText.setText(R.string.password_mismatch);
            binding.errorText.setVisibility(View.VISIBLE);
            binding.confirmButton.setEnabled(false);
        } else {
            binding.errorText.setText("");
            binding.errorText.setVisibility(View.GONE);
            binding.confirmButton.setEnabled(false);
        }
    }

    public void setupDialog(Dialog dialog) {
        logger.trace("");
        binding.errorText.setVisibility(View.GONE);
        String macName = args.server.getMacOsAcct();
        binding.messageText.setText(getString(R.string.input_ad_password_message, macName));
        dialog.setCancelable(true);

        // Prefills both fields with a stored new password. The watchers are attached only
        // afterwards, so this setText does not call updatePasswordState, and the button keeps its
        // layout state until the first edit.
        if (!StringUtils.isEmpty(args.server.getMacOsNewPwd())) {
            binding.passwordEdit.setText(args.server.getMacOsNewPwd());
            binding.confirmEdit.setText(args.server.getMacOsNewPwd());
        }

        // Both fields re-evaluate after every edit, so the error text and button always reflect
        // the latest pair of values.
        binding.passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updatePasswordState();
            }
        });
        binding.confirmEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updatePasswordState();
            }
        });

        binding.confirmButton.setOnClickListener(view -> {
            // Hides the soft keyboard from the dialog window before the fragment is removed.
            InputMethodManager imm = (InputMethodManager) getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getDialog().getWindow().getDecorView().getWindowToken(), 0);
            // Only the password field goes into the result; the confirmation text is used solely
            // for enabling the button.
            String password = binding.passwordEdit.getText().toString().trim();

            // Without args no result is posted, but the dialog is still removed below.
            if (args != null) {
                PasswordResult result = new PasswordResult(
                        args.server.getMacOsAcct(),
                        args.server.getMacOsPwd(),
                        password,
                        args.sessionId,
                        true);
                // Listeners registered on the parent fragment manager for TAG receive this bundle.
                getParentFragmentManager().setFragmentResult(TAG, result.toBundle());
            }

            try {
                // The fragment is removed through a transaction instead of cancel(), so onCancel
                // does not run and the empty result is not posted after the real one. Failures
                // such as a missing activity are logged rather than thrown.
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            } catch (Exception e) {
                logger.error("dismiss dialog exception:\n", e);
            }
        });

        binding.cancelButton.setOnClickListener(view -> {
            // cancel() leads to onCancel below, which posts the empty result.
            dialog.cancel();
        });

        // Dialog background and button tint depend on the server type
        switch (args.server.macServerType) {
            case 2: {
                binding.dialogLayout.setBackgroundResource(R.drawable.dialog_background_type_2);
                dialog.getWindow().setBackgroundDrawableResource(R.color.window_background_type_2);
                binding.confirmButton.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.button_tint_type_2));
                break;
            }
            // Type 3 has its own background and window color but reuses the default button tint.
            case 3: {
                binding.dialogLayout.setBackgroundResource(R.drawable.dialog_background_type_3);
                dialog.getWindow().setBackgroundDrawableResource(R.color.window_background_type_3);
                binding.confirmButton.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.button_tint));
                break;
            }
            case 4: {
                binding.dialogLayout.setBackgroundResource(R.drawable.dialog_background_type_4);
                dialog.getWindow().setBackgroundDrawableResource(R.color.window_background_type_4);
                binding.confirmButton.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.button_tint_type_4));
                break;
            }
            case 5: {
                binding.dialogLayout.setBackgroundResource(R.drawable.dialog_background_type_5);
                dialog.getWindow().setBackgroundDrawableResource(R.color.window_background_type_5);
                binding.confirmButton.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.button_tint_type_5));
                break;
            }
            // Values 0, 1 and 6 share the default look. Any value outside 0 to 6 matches no case
            // and leaves the layout's own background and tint.
            case 0:
            case 1:
            case 6: {
                binding.dialogLayout.setBackgroundResource(R.drawable.dialog_background);
                dialog.getWindow().setBackgroundDrawableResource(R.color.window_background);
                binding.confirmButton.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.button_tint));
                break;
            }
        }

        // A non-empty username is shown in the error view, making it visible again after it was
        // hidden at the top. The first edit replaces or hides it through updatePasswordState.
        if (!StringUtils.isEmpty(args.username)) {
            binding.errorText.setText(args.username);
            binding.errorText.setVisibility(View.VISIBLE);
        }

        binding.secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reopens the other input dialog with the same session, server and flags, then
                // removes this one without posting a result to TAG.
                delegate.showInputDialog(args.sessionId, args.server, 0, 0, args.allowSave, args.forceLogin);
                try {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(InputAdPasswordDialog.this).commit();
                } catch (Exception e) {
                    logger.error("dismiss dialog exception:\n", e);
                }
            }
        });
    }

    public void setDelegate(ConnectorCallback callback) {
        delegate = callback;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        logger.trace("onCancel");
        // Lets a listener waiting on TAG learn of the cancel; the null password and false
        // saveCredentials separate it from a confirm.
        PasswordResult result = new PasswordResult(
                null,
                null,
                null,
                0,
                false);
        getParentFragmentManager().setFragmentResult(TAG, result.toBundle());
        super.onCancel(dialog);
    }
}
