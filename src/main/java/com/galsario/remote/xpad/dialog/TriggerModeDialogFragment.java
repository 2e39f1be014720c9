/*
 * Shows the trigger-mode layout as a dialog. It reads no arguments, keeps no state and registers
 * no listeners; onCreateView inflates the binding without attaching it and returns its root for
 * the fragment to attach.
 */
package com.galsario.remote.xpad.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import databinding.TriggerModeBinding;

public class TriggerModeDialogFragment extends DialogFragment {
    public static final String TAG = "XpadTriggerModeDialogFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        TriggerModeBinding binding = TriggerModeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }
}
