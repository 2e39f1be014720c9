/*
 * Collects a password in an AlertDialog, hashes it with PasswordHashUtils and hands the hash back
 * as a fragment result under KEY_DIALOG. Callers build an InputPasswordArgs and pass it to
 * newInstance, which stores it in the fragment arguments. onCreateDialog reads those arguments
 * back to set the label, the checkbox and the focus behaviour, and to keep the requestId.
 * Confirming posts an InputPasswordResult with submitted true, removes the fragment and moves the
 * activity-scoped ProgressViewModel to PROGRESSING. Cancelling, by the negative button or the back
 * key, goes through onCancel, which posts a result with submitted false.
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

import databinding.InputPasswordDialogBinding;
import com.galsario.remote.R;

import com.galsario.remote.security.PasswordHashUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputPasswordDialog extends DialogFragment {
    /**
     * Logged under the name ST-View, which InputPscDialog also uses, so output from both dialogs
     * shares one tag.
     */
    private static final Logger log = LoggerFactory.getLogger("ST-View");
    /**
     * Request key for setFragmentResult on both the submit path and the cancel path; a listener on
     * the parent fragment manager registers under this key to receive the InputPasswordResult
     * bundle.
     */
    public static final String KEY_DIALOG = "InputPasswordDialog";

    /**
     * MODE_SHOW_LABEL shows the optional label. MODE_HIDE_LABEL and any other value hide it.
     */
    public static final int MODE_HIDE_LABEL = 1;
    public static final int MODE_SHOW_LABEL = 2;

    /**
     * Source-only annotation listing the two mode constants for lint checks; it has no effect at
     * runtime.
     */
    @IntDef({MODE_HIDE_LABEL, MODE_SHOW_LABEL})
    @Retention(RetentionPolicy.SOURCE)
    @interface InputPasswordModeDef {
    }

    /**
     * Copied from the arguments in onCreateDialog and echoed in the submit result, so the receiver
     * can match the answer to its request; it stays 0 until then.
     */
    private long requestId = 0;
    private InputPasswordDialogBinding binding;
    /**
     * Activity-scoped and set in onCreateDialog; the positive button uses it to switch the shared
     * state to PROGRESSING.
     */
    private ProgressViewModel viewModel;

    /**
     * Serializes args into a fresh Bundle, keyed by InputPasswordArgs' canonical class name, and
     * sets that Bundle as the fragment arguments; onCreateDialog gets its InputPasswordArgs back
     * from there.
     */
    public static Fragment newInstance(@NonNull InputPasswordArgs args) {
        Fragment dialog = new InputPasswordDialog();
        final Bundle bundle = new Bundle();
        args.toBundle(bundle);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        log.trace("");
        // The view model comes from the activity's provider, so its state is shared with anything
        // else that uses the same owner.
        viewModel = new ViewModelProvider(getActivity(), new ViewModelFactory()).get(ProgressViewModel.class);

        // Inflating through a clone of the inflater bound to the themed context makes the layout
        // pick up dialogTheme, the same context the AlertDialog.Builder below uses.
        final ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), R.style.dialogTheme);
        final LayoutInflater localInflater = getLayoutInflater().cloneInContext(themedContext);
        binding = InputPasswordDialogBinding.inflate(localInflater, null, false);

        // Starts hidden; the mode switch further down sets the final visibility.
        binding.optionalLabel.setVisibility(View.GONE);

        binding.passwordInput.addTextChangedListener(new TextWatcher() {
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

        binding.passwordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent e) {
                // Only the ENTER key-down takes the OK path; key-up and every other key return
                // false and go on to default handling. performClick returns true when the button
                // has a click listener, so the ENTER press is consumed once OK has run.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (e.getAction() == KeyEvent.ACTION_DOWN)) {
                    // let the ok button do default action
                    return ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
                return false;
            }
        });
        binding.passwordInput.setTypeface(Typeface.SANS_SERIF);
        binding.passwordInput.setHintTextColor(Color.GRAY);

        // Requires the arguments set by newInstance, since mode, requestId and the flags below are
        // all read from them.
        InputPasswordArgs args = InputPasswordArgs.fromBundle(getArguments());
        final int mode = args.mode;
        this.requestId = args.requestId;

        binding.passwordInput.setText("");
        switch (mode) {
            case MODE_SHOW_LABEL:
                binding.optionalLabel.setVisibility(View.VISIBLE);
                break;

            default:
                binding.optionalLabel.setVisibility(View.GONE);
                break;
        }

        Dialog dialog = new AlertDialog.Builder(themedContext)
                .setView(binding.getRoot())
                .setPositiveButton(getString(R.string.positiveButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hides the soft keyboard using the decor view's window token, before the
                        // dialog goes away.
                        InputMethodManager imm = (InputMethodManager) getDialog().getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                getDialog().getWindow().getDecorView().getWindowToken(),
                                0
                        );

                        CharSequence edittext_cs = binding.passwordInput.getText();
                        byte[] digest = null;
                        // The text is encoded with the platform default charset before hashing. If
                        // digest throws, the error is only logged and digest stays null, yet the
                        // result below is still posted with submitted true. A receiver can
                        // therefore get a submitted result whose passwordHash is null.
                        try {
                            digest = PasswordHashUtils.digest(edittext_cs.toString().getBytes());
                        } catch (Exception e) {
                            log.error("sha exception:\n", e);
                        }

                        // keepPassword is non-null on this path, unlike the cancel result, where
                        // it is null.
                        final InputPasswordResult result = new InputPasswordResult(requestId, digest, binding.keepPasswordCheck.isChecked(), true);
                        // Posted to the parent fragment manager, so the listener must be
                        // registered there under KEY_DIALOG.
                        getParentFragmentManager().setFragmentResult(KEY_DIALOG, result.toBundle());

                        try {
                            // The fragment is removed through the activity's support fragment
                            // manager. A failure here is only logged, and the state change below
                            // still runs. The AlertDialog also dismisses itself after this click,
                            // and a dismiss does not go through onCancel, so no cancel result
                            // follows a submit.
                            getActivity().getSupportFragmentManager().beginTransaction().remove(InputPasswordDialog.this).commit();
                        } catch (Exception e) {
                            log.error("dismiss dialog exception:\n", e);
                        }

                        viewModel.setState(ProgressViewModel.ProgressState.PROGRESSING);
                    }
                })
                .setNegativeButton(getString(R.string.negativeButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() rather than dismiss() runs DialogFragment's cancel handling,
                        // which lands in onCancel and posts the not-submitted result.
                        dialog.cancel();
                    }
                })
                .create();

        // Cancelable, so the back key also cancels and ends up in onCancel.
        setCancelable(true);
        // The box starts unchecked each time the dialog is built. When hideCheckbox hides it, the
        // user cannot tick it, so keepPassword is sent as false.
        binding.keepPasswordCheck.setChecked(false);
        if (args.hideCheckbox) {
            binding.keepPasswordCheck.setVisibility(View.GONE);
        }

        // When focusOnShow is set, focus is requested once the dialog is showing, when the input
        // can take it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (args.focusOnShow) {
                    binding.passwordInput.requestFocus();
                }
            }
        });

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Posts a fresh result with requestId 0, a null hash, a null keepPassword and submitted false;
     * receivers tell a cancel from a submit by submitted, not by the id. super.onCancel runs only
     * after the result is posted.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        log.trace("onCancel");
        InputPasswordResult result = new InputPasswordResult(0, null, null, false);
        getParentFragmentManager().setFragmentResult(KEY_DIALOG, result.toBundle());
        super.onCancel(dialog);
    }

    /**
     * Fields can only be set through the builder. Unset ones default to 0 and false, so the label
     * stays hidden as in MODE_HIDE_LABEL.
     */
    public static class InputPasswordArgs implements Serializable {
        /**
         * Reads back the object that toBundle stored under the class's canonical name;
         * Bundle.getSerializable returns null when that key is absent.
         */
        public static InputPasswordArgs fromBundle(@NonNull Bundle bundle) {
            return (InputPasswordArgs) bundle.getSerializable(InputPasswordArgs.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(InputPasswordArgs.class.getCanonicalName(), this);
        }

        /**
         * These are private, but InputPasswordDialog can read them directly, because the enclosing
         * class can reach a nested class's private members.
         */
        private final long requestId;
        private final int mode;
        private final boolean hideCheckbox;
        private final boolean focusOnShow;

        private InputPasswordArgs(InputPasswordArgsBuilder builder) {
            this.requestId = builder.requestId;
            this.mode = builder.mode;
            this.hideCheckbox = builder.hideCheckbox;
            this.focusOnShow = builder.focusOnShow;
        }

        /**
         * Mutable builder whose setters return this for chaining. build() copies the current
         * values into a new InputPasswordArgs, so later setter calls do not change args that were
         * already built.
         */
        public static class InputPasswordArgsBuilder {
            private long requestId;
            private int mode;
            private boolean hideCheckbox;
            private boolean focusOnShow;

            public InputPasswordArgsBuilder setRequestId(long requestId) {
                this.requestId = requestId;
                return this;
            }

            public InputPasswordArgsBuilder setMode(int mode) {
                this.mode = mode;
                return this;
            }

            public InputPasswordArgsBuilder setHideCheckbox(boolean hideCheckbox) {
                this.hideCheckbox = hideCheckbox;
                return this;
            }

            public InputPasswordArgsBuilder setFocusOnShow(boolean focusOnShow) {
                this.focusOnShow = focusOnShow;
                return this;
            }

            public InputPasswordArgs build() {
                return new InputPasswordArgs(this);
            }

        }

    }

    /**
     * Payload carried by the KEY_DIALOG fragment result, unpacked by receivers with fromBundle.
     * submitted true means OK was pressed; submitted false means a cancel, where requestId is 0
     * and the other fields are null.
     */
    public static class InputPasswordResult implements Serializable {
        public final long requestId;
        /**
         * Holds the digest from PasswordHashUtils.digest, not the typed text; it is null on cancel
         * or when hashing failed.
         */
        public final byte[] passwordHash;
        /**
         * Boxed so the cancel path can send null; on submit it holds the checkbox state.
         */
        public final Boolean keepPassword;
        public boolean submitted;

        /**
         * Use {@link #fromBundle} to constructor new instance from a {@link Bundle}
         * Or use {@link #toBundle} to pack it to a {@link Bundle}
         *
         * @param requestId    {@link #requestId}
         * @param passwordHash {@link #passwordHash}
         * @param keepPassword {@link #keepPassword}
         * @param submitted    {@link #submitted}
         */
        public InputPasswordResult(long requestId, byte[] passwordHash, Boolean keepPassword, boolean submitted) {
            this.requestId = requestId;
            this.passwordHash = passwordHash;
            this.keepPassword = keepPassword;
            this.submitted = submitted;
        }

        public static InputPasswordResult fromBundle(@NonNull Bundle bundle) {
            return (InputPasswordResult) bundle.getSerializable(InputPasswordResult.class.getCanonicalName());
        }

        /**
         * Returns a new Bundle holding only this object, keyed by the class's canonical name,
         * ready to pass to setFragmentResult.
         */
        public Bundle toBundle() {
            final Bundle bundle = new Bundle();
            bundle.putSerializable(InputPasswordResult.class.getCanonicalName(), this);
            return bundle;
        }
    }
}
