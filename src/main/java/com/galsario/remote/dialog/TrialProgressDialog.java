/*
 * Shows a progress layout that the user cannot dismiss, so it closes only when code dismisses it.
 */
package com.galsario.remote.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.ui.binding.ProgressBinding;

public class TrialProgressDialog extends DialogFragment {
    public static final String TRIAL_PROGRESS_TAG = "DIALOG_TRIAL_PROGRESS_TAG";

    private ProgressBinding binding;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        binding = ProgressBinding.inflate(inflater, container, false);
        // Disables back-press and outside-touch cancelling for the whole time the dialog is shown.
        setCancelable(false);
        return binding.getRoot();
    }

}
