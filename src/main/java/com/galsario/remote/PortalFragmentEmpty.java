/*
 * Shows a fragment whose whole view is the logo scroll layout, with no other logic; onCreateView
 * inflates the binding and onDestroyView clears it, so the binding exists only while the view
 * does.
 */
package com.galsario.remote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ui.binding.LogoScrollBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortalFragmentEmpty extends Fragment {
    private final Logger log = LoggerFactory.getLogger("ST-Remote");
    private LogoScrollBinding binding;
    public static final String TAG = "EmptyFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.trace("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.trace("");
        // binding is non-null from here until onDestroyView sets it to null.
        binding = LogoScrollBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log.trace("");
        // Drops the binding's references to the destroyed views, since the fragment itself can
        // outlive its view.
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
