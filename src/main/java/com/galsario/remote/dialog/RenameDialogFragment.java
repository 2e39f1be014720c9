/*
 * Asks for a new name in a text field and checks it live against a length rule and a
 * forbidden-character rule. A changed name goes to an OnRenameListener or, when none is set,
 * becomes a fragment result under FRAGMENT_TAG. The factories put the name, title, hint, error and
 * rule switches into the argument bundle. onCreateDialog builds a FormValidator: its validate
 * fills a ValidationErrors set, and its update shows that set in the rule icons, the field error
 * and the confirm button. Only the listener lives outside the bundle.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.DialogFragment;

import app.ui.binding.RenameRulesBinding;

import com.galsario.remote.R;
import com.galsario.remote.form.FormValidator;
import com.galsario.remote.utils.ObjectUtils;


import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RenameDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "RenameDialogFragment";

    /**
     * Bundle keys for the rule switches; when a key is absent, the matching flag keeps its default
     * of true.
     */
    public final static String PATTERN_KEY = "PATTERN";
    public final static String LIMIT_LENGTH_KEY = "LIMIT_LENGTH";

    /**
     * Upper bound on the trimmed length, applied only while lengthLimitEnabled is true; 64
     * characters pass and 65 fail.
     */
    private final static int MAX_LENGTH = 64;
    /**
     * When patternEnabled is true, any one of these characters anywhere in the trimmed text fails
     * the format rule.
     */
    private static final Pattern SPECIAL_CHARS_PATTERN = Pattern.compile("[<>,;:\"*+=|?]");

    private final Logger logger = LoggerFactory.getLogger("ST-View");

    private RenameRulesBinding binding;
    private FormValidator<String> textWatcher;
    /**
     * Held only in memory, so a recreated fragment has no listener and posts a fragment result
     * instead.
     */
    @Nullable
    private OnRenameListener listener;
    private boolean patternEnabled = true;
    private boolean lengthLimitEnabled = true;

    /**
     * Stores only the name, so both rules stay on and the default title is used.
     */
    public static RenameDialogFragment createWithName(String name, OnRenameListener listener) {
        Bundle b = new Bundle();
        b.putString("name", name);
        RenameDialogFragment f = new RenameDialogFragment();
        f.setListener(listener);
        f.setArguments(b);
        f.setCancelable(true);
        return f;
    }

    /**
     * @param name      a name-string to rename
     * @param title     a dialog-title
     * @param hint      edit view hint
     * @param error     error message to show
     * @param listener  rename callback listener
     * @param patternEnabled enable invalid character check
     * @return DialogFragment
     */
    public static RenameDialogFragment createWithHints(String name, String title, String hint, String error, OnRenameListener listener, boolean patternEnabled) {
        // An empty name, hint or error is left out of the bundle and so treated as absent. The
        // title is always stored, even when null, which still replaces the default title.
        Bundle b = new Bundle();
        if (!TextUtils.isEmpty(name)) {
            b.putString("name", name);
        }
        b.putString("title", title);
        if (!TextUtils.isEmpty(hint)) {
            b.putString("hint", hint);
        }
        if (!TextUtils.isEmpty(error)) {
            b.putString("error", error);
        }
        // Only the pattern switch is written here, which leaves the length limit on.
        b.putBoolean(PATTERN_KEY, patternEnabled);

        RenameDialogFragment f = new RenameDialogFragment();
        f.setListener(listener);
        f.setArguments(b);
        f.setCancelable(true);
        return f;
    }

    /**
     * @param name      a name-string to rename
     * @param title     a dialog-title
     * @param hint      edit view hint
     * @param error     error message to show
     * @param listener  rename callback listener
     * @param valid_rules enable invalid character check
     * @param limit_length enable length limit check
     * @return DialogFragment
     */
    public static RenameDialogFragment createWithLimit(String name, String title, String hint, String error,
                                                              OnRenameListener listener, boolean valid_rules, boolean limit_length) {
        Bundle b = new Bundle();
        if (!TextUtils.isEmpty(name)) {
            b.putString("name", name);
        }
        b.putString("title", title);
        if (!TextUtils.isEmpty(hint)) {
            b.putString("hint", hint);
        }
        if (!TextUtils.isEmpty(error)) {
            b.putString("error", error);
        }
        b.putBoolean(PATTERN_KEY, valid_rules);
        // Writes both switches, so either rule can be turned off.
        b.putBoolean(LIMIT_LENGTH_KEY, limit_length);

        RenameDialogFragment f = new RenameDialogFragment();
        f.setListener(listener);
        f.setArguments(b);
        f.setCancelable(true);
        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflated first, because the validator below attaches to its edit text.
        binding = RenameRulesBinding.inflate(getLayoutInflater(), null, false);

        textWatcher = new FormValidator<String>(binding.renameLayout.getEditText()) {
            // Created on first use by getValidationErrors, so validate and update can both reach
            // it whichever one runs first.
            private ValidationErrors validationErrors;

            private @NonNull ValidationErrors getValidationErrors() {
                if (validationErrors == null) {
                    validationErrors = new ValidationErrors();
                }
                return validationErrors;
            }

            @Override
            public void update() {
                super.update();
                AlertDialog dlg = (AlertDialog) getDialog();
                final Button button = dlg != null ? dlg.getButton(DialogInterface.BUTTON_POSITIVE) : null;
                // Returns early while the dialog has no positive button, which is the case before
                // it is shown; the OnShowListener calls update again once the button exists.
                if (button == null) {
                    return;
                }

                final ValidationErrors validationErrors = getValidationErrors();
                final boolean err_length_too_short = validationErrors.contains(ValidationError.ERR_TOO_SHORT);
                final boolean err_length_too_long = validationErrors.contains(ValidationError.ERR_TOO_LONG);
                final boolean err_regex_mismatch = validationErrors.contains(ValidationError.ERR_BAD_FORMAT);

                final boolean valid = !validationErrors.hasErrors();
                // Rule 1 is lit when the trimmed length is between 1 and MAX_LENGTH, or when the
                // limit is off; rule 2 is lit when the format rule passes.
                binding.signRule1Icon.setActivated(!err_length_too_short && !err_length_too_long);
                binding.signRule2Icon.setActivated(!err_regex_mismatch);

                // Only one message shows, by priority: too long first, then bad characters unless
                // the field is empty. An empty field sets both TOO_SHORT and BAD_FORMAT, so no
                // message appears but confirm stays disabled. "a*b" shows the invalid-characters
                // message. Seventy characters with the limit on show the too-long message, even if
                // they contain "*".
                if (err_length_too_long) {
                    binding.renameLayout.setError(getString(R.string.rename_error_too_long));
                } else if (err_regex_mismatch && !err_length_too_short) {
                    binding.renameLayout.setError(getString(R.string.rename_error_invalid_chars));
                } else {
                    binding.renameLayout.setError(null);
                    binding.renameLayout.setErrorEnabled(false);
                }
                button.setEnabled(valid);
            }

            @Override
            protected boolean validate(String text) {
                ValidationErrors validationErrors = getValidationErrors();
                // Because of the trim, surrounding spaces never count toward the limit or the
                // empty check, although the untrimmed text is what gets delivered.
                text = text.trim();
                boolean param_error = TextUtils.isEmpty(text);
                boolean over_length = text.length() > MAX_LENGTH && lengthLimitEnabled;
                // Empty text is also marked as a format error, so rule 2 reads as unmet for an
                // empty field even when patternEnabled is false.
                boolean regex_mismatch = (text.length() == 0) || (patternEnabled && SPECIAL_CHARS_PATTERN.matcher(text).find());
                // The non-short-circuit | makes all three updateError calls run; with || the first
                // change would skip updating the others. update runs only when the set actually
                // changed.
                if (validationErrors.updateError(ValidationError.ERR_TOO_SHORT, param_error) |
                        validationErrors.updateError(ValidationError.ERR_TOO_LONG, over_length) |
                        validationErrors.updateError(ValidationError.ERR_BAD_FORMAT, regex_mismatch)) {
                    update();
                }
                return !validationErrors.hasErrors();
            }
        };

        final Bundle args = getArguments();
        // Default title, replaced only if the bundle has a title key.
        String title = getString(R.string.rename_title);
        if (args != null) {
            // Prefills the field; an absent or empty name leaves it blank.
            setName(args.getString("name"));

            if (args.containsKey(PATTERN_KEY)) {
                patternEnabled = args.getBoolean(PATTERN_KEY);
            }
            if (args.containsKey(LIMIT_LENGTH_KEY)) {
                lengthLimitEnabled = args.getBoolean(LIMIT_LENGTH_KEY);
            }
            // Hides the description of any rule that is switched off.
            binding.patternLayout.setVisibility(patternEnabled ? View.VISIBLE : View.GONE);
            binding.lengthLayout.setVisibility(lengthLimitEnabled ? View.VISIBLE : View.GONE);

            if (args.containsKey("title")) {
                title = args.getString("title");
            }
            if (args.containsKey("hint")) {
                binding.renameLayout.setHint(args.getString("hint"));
            }
            // A preset error is shown at once, and the OnShowListener then skips its first update
            // so this message is not overwritten before the user types.
            if (args.containsKey("error")) {
                binding.renameLayout.setError(args.getString("error"));
            }
        }
        final RenameDialogFragment fragment = this;
        final AlertDialog dlg = new AlertDialog.Builder(getActivity(), R.style.dialog_theme)
                .setTitle(title)
                .setView(binding.getRoot())
                .setCancelable(false)
                .setPositiveButton(getString(R.string.rename_confirm), (dialog, which) -> {
                    //  only trigger listener when the text to send is different than currently set
                    String old = null;
                    // old stays null when there are no arguments.
                    if(args != null) {
                        old = args.getString("name");
                    }
                    final String nname = fragment.binding.renameLayout.getEditText().getText().toString();
                    // Sends only when ObjectUtils.isEqual reports that the raw field text differs
                    // from the original name; the text is not trimmed before the comparison or the
                    // delivery.
                    if (!ObjectUtils.isEqual(old, nname)) {
                        if (fragment.listener != null) {
                            fragment.listener.onRename(nname);
                        } else {
                            Bundle result = new Bundle();
                            result.putString(FRAGMENT_TAG, nname);
                            // FRAGMENT_TAG serves as both the request key and the bundle key, so
                            // the receiver reads the name with getString(FRAGMENT_TAG).
                            getParentFragmentManager().setFragmentResult(FRAGMENT_TAG, result);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> {
                })
                .create();

        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                binding.renameLayout.requestFocus();
                // This first update sets the icons and button state for the prefilled text, unless
                // a preset error has to stay visible.
                if (textWatcher != null && (!args.containsKey("error"))) {
                    textWatcher.update();
                }
            }
        });
        return dlg;
    }

    @UiThread
    public void setName(String name) {
        // Ignored until onCreateDialog has inflated the binding, and ignored for empty names, so
        // it never clears the field.
        if(binding != null && !TextUtils.isEmpty(name)) {
            binding.renameLayout.getEditText().setText(name);
        }
    }

    public void setListener(OnRenameListener listener) {
        this.listener = listener;
    }


    public interface OnRenameListener {
        void onRename(String name);
    }

    private static enum ValidationError {
        ERR_TOO_SHORT,
        ERR_TOO_LONG,
        ERR_BAD_FORMAT,
    }

    /**
     * Set of the rules currently failing; hasErrors decides whether confirm is enabled.
     */
    private static class ValidationErrors {
        private final Set<ValidationError> errors = EnumSet.noneOf(ValidationError.class);

        private boolean remove(@NonNull ValidationError err) {
            return errors.remove(err);
        }

        /**
         * Returns true only when the set changed; adding an error that is already present returns
         * false, which lets validate skip redundant update calls.
         */
        private boolean updateError(@NonNull ValidationError err, boolean add) {
            return add ? add(err) : remove(err);
        }

        private boolean hasErrors() {
            return !errors.isEmpty();
        }

        private boolean contains(@NonNull ValidationError err) {
            return errors.contains(err);
        }

        private boolean add(@NonNull ValidationError err) {
            return errors.add(err);
        }

        public Set<ValidationError> getErrors() {
            return errors;
        }
    }
}
