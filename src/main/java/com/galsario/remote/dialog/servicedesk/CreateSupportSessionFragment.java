/*
 * Collects a name for a new support session and asks the service desk view model to create it. On
 * view creation it takes a ServiceDeskViewModel scoped to the parent fragment and a
 * CallingCardSessionViewModel scoped to the activity, so the create button joins the activity-wide
 * team and channel selection with the typed name and the application's policy-store token. The
 * close button calls the listener given to setListener, which must be set before the view can be
 * tapped.
 */
package com.galsario.remote.dialog.servicedesk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.SessionSupplier;
import com.galsario.remote.R;
import com.galsario.remote.servicedesk.ChannelViewModelFactory;
import com.galsario.remote.servicedesk.ServiceDeskViewModel;
import com.galsario.remote.servicedesk.SessionViewModelFactory;
import com.galsario.remote.servicedesk.CallingCardSessionViewModel;
import com.galsario.remote.AppContext;

import app.ui.binding.CreateParamBinding;

public class CreateSupportSessionFragment extends Fragment {
    public static final String TAG = "CreateSupportSessionFragment";

    private ServiceDeskViewModel viewModel;

    private CallingCardSessionViewModel transferViewModel;

    private CreateParamBinding binding;

    private SessionSupplier tokenHolder;

    private CancelListener cancelListener;

    public void setListener(CancelListener parent) {
        this.cancelListener = parent;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = CreateParamBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a host activity or parent fragment this returns early, leaving the view models
        // unset and both buttons without handlers.
        if (getActivity() == null || getParentFragment() == null) return;

        // Scoping to the parent fragment makes its children share one ServiceDeskViewModel; the
        // factory is used only when none exists yet.
        viewModel = new ViewModelProvider(getParentFragment(), new SessionViewModelFactory(getResources(), getContext())).get(ServiceDeskViewModel.class);

        transferViewModel = new ViewModelProvider(getActivity(), new ChannelViewModelFactory()).get(CallingCardSessionViewModel.class);

        tokenHolder = ((AppContext) getContext().getApplicationContext()).getPolicyStore();

        binding.closeButton.setOnClickListener(v -> cancelListener.onCancel());
        binding.createButton.setOnClickListener(v -> {
            // Read at click time, so the latest selection made elsewhere in the activity is used.
            int channelId = transferViewModel.getTeamId();
            String channelName = transferViewModel.getChannelIdText();
            viewModel.createSession(tokenHolder.get(), channelId, channelName, binding.nameInput.getText().toString());
        });
        // The hint starts empty and is set by the focus listener; the focus request below makes
        // the focused hint appear at once.
        binding.nameInput.setHint("");
        binding.nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    binding.nameInput.setHint(R.string.nameHint);
                } else {
                    binding.nameInput.setHint(R.string.namePlaceholder);
                }
            }
        });
        binding.nameInput.requestFocus();
    }

    public interface CancelListener {
        void onCancel();
    }
}
