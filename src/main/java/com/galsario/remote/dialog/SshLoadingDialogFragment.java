/*
 * Shows a loading layout in a dialog whose window background is made transparent, so only the
 * inflated view is visible. isShowing lets callers check whether that dialog is currently on
 * screen.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.ui.binding.LoadingBinding;

public class SshLoadingDialogFragment extends DialogFragment {
    public static final String TAG = "SSHLoadingDialog";

    private LoadingBinding binding;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Context context = getContext();
        // Without a context no AlertDialog can be built, so the default dialog from super is
        // returned instead and no binding is inflated.
        if (context==null) return super.onCreateDialog(savedInstanceState);

        binding = LoadingBinding.inflate(getLayoutInflater());

        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(binding.getRoot());
        final AlertDialog dialog = builder.create();
        if (dialog.getWindow()!=null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    public boolean isShowing() {
        return (getDialog()!=null && getDialog().isShowing());
    }
}
