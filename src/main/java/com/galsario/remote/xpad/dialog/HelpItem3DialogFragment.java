/*
 * Inflates the third help page and wires its single button to dismiss(), reading no arguments.
 */
package com.galsario.remote.xpad.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import databinding.HelpItem3Binding;

/**
 * Help page with one button; the button only calls dismiss() and reports nothing to a listener.
 */
public class HelpItem3DialogFragment extends DialogFragment {
    public static final String TAG = "XpadHelpItem3DialogFragment";
    private HelpDismissListener listener;

    public HelpItem3DialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Main UI creation of  dialog.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Inflated against the container without attaching; the fragment attaches the returned
        // root itself.
        HelpItem3Binding binding = HelpItem3Binding.inflate(inflater, container, false);
        binding.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return binding.getRoot();
    }
}
