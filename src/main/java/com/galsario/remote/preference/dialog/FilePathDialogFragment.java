/*
 * Shows a dialog where the user types a folder name that is saved per account under the sos flag.
 * newInstance stores an Arguments object in the fragment's bundle. onCreate reads it back and
 * builds UserPrefs for the logged-in account. onCreateDialog then shows the parent path as a label
 * and pre-fills the folder field from prefs. Once the dialog is shown, a FormValidator on the
 * folder field sets errorState, which decides whether OK is enabled and whether the hints view
 * appears. OK writes the trimmed text to prefs and then tells the optional listener.
 */
package com.galsario.remote.preference.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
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
import com.galsario.remote.utils.StringUtils;

import app.ui.binding.PathBrowserBinding;


import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilePathDialogFragment extends DialogFragment {
    public static final String             TAG    = "DialogFragmentFilePath";
    private final       Logger             logger = LoggerFactory.getLogger("ST-View");
    private             UserPrefs          prefs;
    /**
     * sos and path are copied from Arguments in onCreate. If no account is found they stay false
     * and null.
     */
    private boolean              sos;
    private String               path;
    private         PathBrowserBinding   binding;
    private         OnConfirmListener  listener;
    /**
     * Shared by the validator and the Enter key listener. updateButtonState enables OK for ERR_OK
     * and disables it for the other two values.
     */
    private         FilePathError      errorState = FilePathError.ERR_NONE;

    /**
     * ERR_NONE is the state before validate first runs. ERR_BAD_FORMAT is the only value that
     * shows the hints view.
     */
    enum FilePathError {
        ERR_NONE,
        ERR_BAD_FORMAT,
        ERR_OK,
    }

    /**
     * Called with the sos flag the dialog was opened with, after the folder has been written to
     * prefs.
     */
    public interface OnConfirmListener {
        void onClick(DialogInterface actionDialog, int which, boolean sos);
    }

    /**
     * Packs the arguments into a Bundle under the Arguments class name. onCreate reads them back
     * with Arguments.fromBundle.
     */
    public static Fragment newInstance(@NonNull Arguments arg) {
        Fragment fragment = new FilePathDialogFragment();
        Bundle bundle = new Bundle();
        arg.toBundle(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A path counts as valid when File.getCanonicalPath resolves it without an IOException. Null
     * is rejected before any File is built.
     */
    public static boolean isValidPath(@Nullable String src) {
        if (src == null) {
            return false;
        }
        File file = new File(src);
        try {
            file.getCanonicalPath();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Checks a single folder entry. Empty passes, and the exact strings ".", "..", "*" and "/"
     * fail. Any other value fails only if it contains a double slash. For example "a/b" passes,
     * "a//b" fails, and "../x" passes because only exact matches are rejected.
     */
    public static boolean isValidName(@Nullable String src) {
        if (StringUtils.isEmpty(src)) {
            // empty path
            return true;
        }

        if ( ".".equals(src) ||
                "..".equals(src) ||
                "*".equals(src) ||
                "/".equals(src) ) return false;
        return !src.contains("//");
    }

    @Override
    public void onCreate(@Nullable Bundle b) {
        super.onCreate(b);

        // Without an account the app is sent through logout and auto-login and the activity is
        // closed. The early return leaves prefs, sos and path at their defaults, which
        // onCreateDialog has to tolerate.
        AccountItem account = ((RemoteApp) getActivity().getApplication()).getAppConfig();
        if (account == null) {
            ((RemoteApp)getActivity().getApplicationContext()).applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }

        prefs = new UserPrefs(getActivity().getApplicationContext(), account);

        // Expects the bundle written by newInstance.
        Arguments arg = Arguments.fromBundle(getArguments());
        sos = arg.sos;
        path = arg.parent;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        binding = PathBrowserBinding.inflate(getLayoutInflater());
        // Adds a trailing slash to the parent and falls back to the external storage directory
        // when no parent was given. A parent of "/mnt/media" is shown as "/mnt/media/".
        binding.pathParent.setText((StringUtils.isEmpty(path) ? Environment.getExternalStorageDirectory().getPath(): path) + "/");

        FilePathDialogFragment self = this;
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_file_path)
                .setMessage(null)
                .setView(binding.getRoot())
                .setNegativeButton(R.string.cancel, (dlg, which) -> {

                })
                .setPositiveButton(R.string.ok, (dlg, which) -> {
                               // The value is not checked again here. This relies on the validator
                               // having disabled OK for names that isValidName rejects.
                               String value = self.binding.pathFolder.getText().toString().trim();
                               self.prefs.setFolder(self.sos, value);

                               // Runs after setFolder, so a listener that reads prefs sees the new
                               // folder.
                               if (null != self.listener) self.listener.onClick(dlg, which, sos);
                           }
                )
                .create();

        // The validator is attached in onShow because updateButtonState needs the positive button,
        // and AlertDialog.getButton returns it only once the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                new FormValidator<String>(FilePathDialogFragment.this.binding.pathFolder) {
                    private void updateButtonState() {
                        // ERR_BAD_FORMAT shows the hints and disables OK. ERR_OK hides the hints
                        // and enables OK. ERR_NONE hides the hints and disables OK. Each button
                        // access is wrapped, so a missing dialog or button is logged rather than
                        // thrown.
                        switch (errorState) {
                        case ERR_BAD_FORMAT:
                            binding.hints.setVisibility(View.VISIBLE);

                            try {
                                ((AlertDialog) FilePathDialogFragment.this.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            } catch (Exception e) {
                                logger.error("Exception:\n", e);
                            }

                            break;
                        case ERR_OK:
                            binding.hints.setVisibility(View.GONE);

                            try {
                                ((AlertDialog) FilePathDialogFragment.this.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                            } catch (Exception e) {
                                logger.error("Exception:\n", e);
                            }

                            break;
                        default:
                            binding.hints.setVisibility(View.GONE);

                            try {
                                ((AlertDialog) FilePathDialogFragment.this.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            } catch (Exception e) {
                                logger.error("Exception:\n", e);
                            }
                            break;
                        }
                    }

                    // Ignores a repeated state, so the views change only on a transition. Two
                    // valid keystrokes in a row update the button once.
                    private void setErrorState(FilePathError state) {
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
                        // Null counts as bad format. Otherwise the trimmed text goes through
                        // isValidName, so "  a " is checked as "a".
                        if (value == null) {
                            setErrorState(FilePathError.ERR_BAD_FORMAT);
                            return false;
                        }

                        if (isValidName(value.trim())) {
                            setErrorState(FilePathError.ERR_OK);
                            return true;
                        }

                        setErrorState(FilePathError.ERR_BAD_FORMAT);
                        return false;
                    }
                };
            }
        });

        // Enter confirms the dialog once the input is valid
        View.OnKeyListener listener = (v, keyCode, event) -> {
            // Acts only on key release, so one press fires once. Returning false lets the field
            // still handle the key.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                if (FilePathError.ERR_OK != self.errorState) {
                    self.binding.pathFolder.requestFocus();
                } else {
                    try {
                        ((AlertDialog) self.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    } catch (Exception e) {
                    }
                }
            }
            return false;
        };

        binding.pathFolder.setOnKeyListener(listener);
        // prefs is null when onCreate returned early, and then the field stays empty. Otherwise
        // the cursor is placed after the saved folder text.
        if (prefs != null) {
            binding.pathFolder.setText(prefs.getFolder(sos));
            binding.pathFolder.setSelection(prefs.getFolder(sos).length());
        }

        return dialog;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Serializable so it can be kept in the fragment's arguments bundle, which is restored when
     * the fragment is re-created.
     */
    public static class Arguments implements Serializable {
        private final        boolean sos;
        private final        String  parent;

        public Arguments(boolean sos, String parent) {
            this.sos    = sos;
            this.parent = parent;
        }

        /**
         * Returns null when the bundle has nothing under the key.
         */
        public static Arguments fromBundle(@NonNull Bundle b) throws IllegalArgumentException {
            return (Arguments) b.getSerializable(Arguments.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle b) {
            b.putSerializable(Arguments.class.getCanonicalName(), this);
        }
    }
}
