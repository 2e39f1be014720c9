/*
 * ViewModelProvider calls create with the class it needs. This factory builds a VaultViewModel
 * from the provider and resources it was given. Any class that a VaultViewModel cannot be assigned
 * to is rejected with IllegalArgumentException.
 */
package com.galsario.remote.vault;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Makes VaultViewModels with the device's vault provider and the screen's resources.
 */
public class VaultViewModelFactory implements ViewModelProvider.Factory {
    private final VaultProvider vaultProvider;
    private final Resources resources;

    public VaultViewModelFactory(VaultProvider vaultProvider, Resources resources) {
        this.vaultProvider = vaultProvider;
        this.resources = resources;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also passes for supertypes, so asking for ViewModel itself returns a
        // VaultViewModel.
        if (modelClass.isAssignableFrom(VaultViewModel.class)) {
            return (T) new VaultViewModel(vaultProvider, resources);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
