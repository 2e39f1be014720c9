/*
 * Asks for a code in an AlertDialog, hashes it with PasswordHashUtils and returns the hash as an
 * InputPscResult fragment result under KEY_DIALOG. It follows the same flow as
 * InputPasswordDialog. newInstance stores an InputPscArgs in the fragment arguments and
 * onCreateDialog reads it. The OK button posts a submitted result, removes the fragment and sets
 * the activity-scoped ProgressViewModel to PROGRESSING, while each cancel goes through onCancel
 * with a not-submitted result. It differs in having no keep-password checkbox, and in showing its
 * optional label only when MODE_SHOW_LABEL is set and the given ServerBean, if any, has a stored
 * personal code.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.R;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.security.PasswordHashUtils;

import databinding.InputPscDialogBinding;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputPscDialog extends DialogFragment {
    /**
     * Logged under the name ST-View, which InputPasswordDialog also uses.
     */
    private static final Logger log = LoggerFactory.getLogger("ST-View");
    /**
     * Result key shared by the submit and cancel paths; listeners on the parent fragment manager
     * register under it to receive InputPscResult.
     */
    public static final String KEY_DIALOG = "InputPscDialog";

    /**
     * MODE_SHOW_LABEL is the only mode that can show the optional label. Any other value hides it.
     */
    public static final int MODE_SHOW_LABEL = 1;

    /**
     * Lists the single mode constant; setMode carries this annotation, so lint can check the
     * values passed to it.
     */
    @IntDef({MODE_SHOW_LABEL})
    @Retention(RetentionPolicy.SOURCE)
    @interface InputPscModeDef {
    }

    private InputPscDialogBinding binding;
    private ProgressViewModel viewModel;

    public static Fragment newInstance(@NonNull InputPscArgs args) {
        Fragment dialog = new InputPscDialog();
        final Bundle bundle = new Bundle();
        args.toBundle(bundle);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        log.trace("");
        // The view model comes from the provider of getActivity(), so its state is shared with anything
        // else that uses the same owner.
        viewModel = new ViewModelProvider(getActivity(), new ViewModelFactory()).get(ProgressViewModel.class);

        // The layout is inflated through an inflater cloned into the themed context, so the views
        // pick up dialogTheme just as the AlertDialog built below does.
        final ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), R.style.dialogTheme);
        final LayoutInflater localInflater = getLayoutInflater().cloneInContext(themedContext);
        binding = InputPscDialogBinding.inflate(localInflater, null, false);

        // Starts hidden; the mode switch below decides the final visibility.
        binding.optionalLabel.setVisibility(View.GONE);

        binding.pscInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        binding.pscInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent e) {
                // ENTER key-down clicks the OK button, but the method still returns false. The key
                // event is therefore reported as not handled, and the input's own key handling
                // also sees it. Key-up and other keys just return false.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (e.getAction() == KeyEvent.ACTION_DOWN)) {
                    // let the ok button do default action
                    ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
                return false;
            }
        });
        binding.pscInput.setTypeface(Typeface.SANS_SERIF);
        binding.pscInput.setHintTextColor(Color.GRAY);

        // Requires the arguments set by newInstance.
        InputPscArgs args = InputPscArgs.fromBundle(getArguments());
        final int mode = args.mode;
        // Copied into locals so the listeners below can capture them; requestId is used only in
        // the submit result.
        final long requestId = args.requestId;
        final ServerBean serverBean = args.server;

        // Example: mode 1 with a ServerBean whose getMacPersonalCode() returns an empty array
        // gives hasHash false and hides the label. The same mode with no server, or with a
        // non-empty code, shows it. Mode 0, the builder default, always hides it.
        switch (mode) {
            case MODE_SHOW_LABEL:
                // Shown unless a known server has no stored hash
                boolean hasHash = true;
                if (serverBean != null) {
                    byte[] hash = serverBean.getMacPersonalCode();
                    hasHash = !(hash == null || hash.length == 0);
                }
                binding.optionalLabel.setVisibility(hasHash ? View.VISIBLE : View.GONE);
                break;

            default:
                binding.optionalLabel.setVisibility(View.GONE);
                break;
        }

        // The input starts empty each time the dialog is built.
        binding.pscInput.setText("");
        Dialog dialog = new AlertDialog.Builder(themedContext)
                .setView(binding.getRoot())
                .setPositiveButton(getString(R.string.positiveButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hides the soft keyboard using the dialog's decor view window token,
                        // before the dialog closes.
                        InputMethodManager imm = (InputMethodManager) getDialog().getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                getDialog().getWindow().getDecorView().getWindowToken(),
                                0
                        );

                        CharSequence edittext_cs = binding.pscInput.getText();
                        byte[] digest = null;
                        // The text is encoded with the platform default charset. On failure digest
                        // stays null, and a submitted result carrying a null hash is still posted.
                        try {
                            digest = PasswordHashUtils.digest(edittext_cs.toString()
                                    .getBytes());
                        } catch (Exception e) {
                            log.error("sha1 exception:\n", e);
                        }

                        // keepPassword is null here because this dialog has no checkbox, so only
                        // passwordHash and submitted carry the answer.
                        final InputPscResult result = new InputPscResult(requestId, digest, null, true);
                        // Posted to the parent fragment manager; the listener must be registered
                        // there under KEY_DIALOG.
                        getParentFragmentManager().setFragmentResult(KEY_DIALOG, result.toBundle());

                        try {
                            // Removal goes through the activity's support fragment manager, and a
                            // failure is only logged before the state change runs. The AlertDialog
                            // also dismisses itself after this click, and that dismiss does not
                            // reach onCancel.
                            getActivity().getSupportFragmentManager().beginTransaction().remove(InputPscDialog.this).commit();
                        } catch (Exception e) {
                            log.error("dismiss dialog exception:\n", e);
                        }

                        viewModel.setState(ProgressViewModel.ProgressState.PROGRESSING);
                    }
                })
                .setNegativeButton(getString(R.string.negativeButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() runs DialogFragment's cancel handling, which lands in onCancel
                        // and posts the not-submitted result.
                        dialog.cancel();
                    }
                })
                .create();

        // Cancelable, so the back key also ends in onCancel.
        setCancelable(true);
        // With focusOnShow set, focus is requested once the dialog is showing, when the input can take it.
        final boolean focusOnShow = args.focusOnShow;
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (focusOnShow) {
                    binding.pscInput.requestFocus();
                }
            }
        });

        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        log.trace("onCancel");
        // A cancel always carries requestId 0, a null hash and submitted false, whichever request
        // opened the dialog.
        InputPscResult result = new InputPscResult(0, null, null, false);
        getParentFragmentManager().setFragmentResult(KEY_DIALOG, result.toBundle());
        super.onCancel(dialog);
    }

    /**
     * server is optional. Without it the MODE_SHOW_LABEL optional label shows.
     */
    public static class InputPscArgs implements Serializable {
        /**
         * Returns the object stored by toBundle, or null when the canonical-name key is absent.
         */
        public static InputPscArgs fromBundle(@NonNull Bundle bundle) {
            return (InputPscArgs) bundle.getSerializable(InputPscArgs.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(InputPscArgs.class.getCanonicalName(), this);
        }

        private final long requestId;
        private final int mode;
        /**
         * Saved inside these Serializable args, so writing the bundle out through Java
         * serialization needs ServerBean to be serializable as well.
         */
        private final ServerBean server;
        private final boolean focusOnShow;

        private InputPscArgs(InputPscArgsBuilder builder) {
            this.requestId = builder.requestId;
            this.mode = builder.mode;
            this.server = builder.server;
            this.focusOnShow = builder.focusOnShow;
        }

        /**
         * Each setter returns this for chaining. Unset values default to 0, null and false, so a
         * bare build() gives mode 0 and a hidden label.
         */
        public static class InputPscArgsBuilder {
            private long requestId;
            private int mode;
            private ServerBean server;
            private boolean focusOnShow;

            public InputPscArgsBuilder setRequestId(long requestId) {
                this.requestId = requestId;
                return this;
            }

            public InputPscArgsBuilder setServer(ServerBean server) {
                this.server = server;
                return this;
            }

            public InputPscArgsBuilder setMode(@InputPscModeDef int mode) {
                this.mode = mode;
                return this;
            }

            public InputPscArgsBuilder setFocusOnShow(boolean focusOnShow) {
                this.focusOnShow = focusOnShow;
                return this;
            }

            public InputPscArgs build() {
                return new InputPscArgs(this);
            }

        }

    }

    /**
     * Payload of the KEY_DIALOG fragment result, unpacked with fromBundle. submitted separates an
     * OK press from a cancel.
     */
    public static class InputPscResult implements Serializable {
        public final long requestId;
        public final byte[] passwordHash;
        /**
         * Always null, because both the submit and cancel paths in this dialog pass null.
         */
        public final Boolean keepPassword;
        public final boolean submitted;

        /**
         * Use {@link #fromBundle} to constructor new instance from a {@link Bundle}
         * Or use {@link #toBundle} to pack it to a {@link Bundle}
         *
         * @param requestId    {@link #requestId}
         * @param passwordHash {@link #passwordHash}
         * @param keepPassword {@link #keepPassword}
         * @param submitted    {@link #submitted}
         */
        public InputPscResult(long requestId, byte[] passwordHash, Boolean keepPassword, boolean submitted) {
            this.requestId = requestId;
            this.passwordHash = passwordHash;
            this.keepPassword = keepPassword;
            this.submitted = submitted;
        }

        public static InputPscResult fromBundle(@NonNull Bundle bundle) {
            return (InputPscResult) bundle.getSerializable(InputPscResult.class.getCanonicalName());
        }

        /**
         * Returns a new Bundle holding only this object under the class's canonical name, ready
         * for setFragmentResult.
         */
        public Bundle toBundle() {
            final Bundle bundle = new Bundle();
            bundle.putSerializable(InputPscResult.class.getCanonicalName(), this);
            return bundle;
        }

    }
}
