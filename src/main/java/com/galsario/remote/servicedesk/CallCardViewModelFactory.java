/*
 * Supplies the ViewModelProvider with a fresh CallCardViewModel whenever the requested class can
 * hold one.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Makes the CallCardViewModel of a calling-card dialog.
 */
public class CallCardViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // True for CallCardViewModel or any supertype such as ViewModel; any other class throws.
        if (modelClass.isAssignableFrom(CallCardViewModel.class)) {
            return (T) new CallCardViewModel();
        }
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
