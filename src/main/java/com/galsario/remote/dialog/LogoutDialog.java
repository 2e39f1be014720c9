/*
 * Asks the user to confirm logout in an AlertDialog whose custom view holds a checkbox, and
 * reports the choice to a LogoutListener. The positive button calls onLogoutConfirmedAndClear when
 * the box is checked and onLogoutConfirmed otherwise. The negative button only closes the dialog.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.R;

import app.ui.binding.ClearCheckBoxBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogoutDialog extends DialogFragment {

    public static final String TAG = "LogoutDialogFragment";

    private final Logger LOGGER = LoggerFactory.getLogger("ST-View");
    private ClearCheckBoxBinding binding;

    @Nullable
    private LogoutListener listener;

    public interface LogoutListener {
        void onLogoutConfirmed();
        void onLogoutConfirmedAndClear();
    }

    /**
     * The listener is kept in a field, not in the arguments. When it is null, confirming closes
     * the dialog without any callback.
     */
    public static LogoutDialog newInstance(LogoutListener listener) {
        LogoutDialog dialog = new LogoutDialog();
        dialog.setListener(listener);
        dialog.setCancelable(true);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflated before the builder runs so that the positive-button lambda can read clearButton
        // at click time.
        binding = ClearCheckBoxBinding.inflate(getLayoutInflater(), null, false);
        return new AlertDialog.Builder(getActivity(), R.style.alertDialogTheme)
                .setTitle(getString(R.string.logoutTitle))
                .setMessage(R.string.logoutMessage)
                .setView(binding.getRoot())
                .setCancelable(false)
                .setPositiveButton(getString(R.string.logoutConfirm), (dialog, which) -> {
                    if (listener != null) {
                        if (binding.clearButton.isChecked()) {
                            listener.onLogoutConfirmedAndClear();
                        } else {
                            listener.onLogoutConfirmed();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.logoutCancel), (dialog, which) -> {
                })
                .create();
    }

    public void setListener(LogoutListener listener) {
        this.listener = listener;
    }

}
