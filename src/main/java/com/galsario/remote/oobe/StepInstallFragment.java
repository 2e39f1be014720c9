/*
 * First setup step: shows the install guide with step one marked current. From here the user can
 * share the install link, move on to the sign-in step, or leave setup entirely by finishing the
 * host activity.
 */
package com.galsario.remote.oobe;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.galsario.remote.R;

import app.ui.binding.InstallGuideBinding;

public class StepInstallFragment extends Fragment {

    /**
     * Held only between onCreateView and onDestroyView; the fragment can outlive its view, so the
     * reference is dropped there.
     */
    private InstallGuideBinding binding;

    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void shareLink(String link) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, link);
        intent.setType("text/plain");
        // A plain-text send intent wrapped in a chooser with an empty title, so the user can pick
        // any app that accepts text.
        startActivity(Intent.createChooser(intent, ""));
    }

    @Override
    public @Nullable
    View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        binding = InstallGuideBinding.inflate(inflater, container, false);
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

        StepIndicator.updateStepIndicator(binding.stepsLayout.getRoot(), StepIndicator.StepState.INSTALL_STREAMER);

        // Moves forward through the graph action rather than a destination id.
        binding.installedButton.setOnClickListener(v ->
            Navigation.findNavController(view).navigate(R.id.actionInstallToSignIn)
        );

        binding.shareButton.setOnClickListener(v -> shareLink(getString(R.string.streamerInstallLink)));

        binding.closeButton.setOnClickListener(v -> finishActivity());
    }
}
