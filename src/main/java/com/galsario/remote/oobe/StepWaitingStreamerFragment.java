/*
 * Final setup step: shares the activity's OobeViewModel, starts its polling when needed and reacts
 * to its state. SUCCESS finishes the activity with RESULT_OK. TIMEOUT_WARNING reveals a warning
 * while polling carries on. The close button finishes without setting a result.
 */
package com.galsario.remote.oobe;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.WaitingStatusBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StepWaitingStreamerFragment extends Fragment {
    private final Logger logger = LoggerFactory.getLogger("ST-OOBE");
    private OobeViewModel viewModel;
    private WaitingStatusBinding binding;

    @Override
    public @Nullable
    View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        binding = WaitingStatusBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Polling is stopped before finishing so no further task is queued while the activity closes.
     */
    private void finishWithSuccess() {
        viewModel.stopPolling();
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;

        if (viewModel != null) {
            viewModel.getState().removeObservers(getViewLifecycleOwner());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StepIndicator.updateStepIndicator(binding.stepsLayout.getRoot(), StepIndicator.StepState.WAITING);

        // No result is set here, so the caller receives the activity's default result rather than
        // RESULT_OK.
        binding.closeButton.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });

        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(OobeViewModel.class);

            // Observing replays the current value, so a view recreated after the warning shows it
            // again straight away.
            viewModel.getState().observe(getViewLifecycleOwner(), state -> {
                if (state != null) {
                    switch (state) {
                        case SUCCESS:
                            finishWithSuccess();
                            break;
                        case TIMEOUT_WARNING:
                            binding.timeoutWarningText.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

            // After a warning the state is no longer POLLING, but startPolling still returns early
            // while its run is active, so the timer is not restarted.
            if (viewModel.getState().getValue() != OobeViewModel.PollState.POLLING) {
                viewModel.startPolling();
            }
        }
    }

}
