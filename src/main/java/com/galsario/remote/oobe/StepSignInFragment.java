/*
 * Second setup step: shows the sign-in guide with step two marked current, then either advances to
 * the waiting step or finishes the host activity to abandon setup.
 */
package com.galsario.remote.oobe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.galsario.remote.R;

import app.ui.binding.GuideDialogBinding;

public class StepSignInFragment extends Fragment {

    /**
     * Valid only while the view exists; cleared in onDestroyView so the detached view can be
     * released.
     */
    private GuideDialogBinding binding;

    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public @Nullable
    View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        binding = GuideDialogBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StepIndicator.updateStepIndicator(binding.stepsLayout.getRoot(), StepIndicator.StepState.SIGN_IN);

        // The button performs no sign-in itself; it only moves to the waiting step, whose polling
        // detects the new device.
        binding.signInButton.setOnClickListener(v ->
            Navigation.findNavController(view).navigate(R.id.actionSignInToWaiting)
        );

        binding.closeButton.setOnClickListener(v -> finishActivity());
    }
}
