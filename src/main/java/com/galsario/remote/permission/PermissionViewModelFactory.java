/*
 * Returns a new PermissionChecker whenever the requested class can hold one, and throws
 * IllegalArgumentException for any other class.
 */
package com.galsario.remote.permission;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Creates the PermissionChecker view model.
 */
public class PermissionViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also accepts ViewModel itself as the requested class.
        if (modelClass.isAssignableFrom(PermissionChecker.class)) {
            return (T) new PermissionChecker();
        }
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
