/*
 * Gives a ViewModelProvider a new SessionDataModel, and throws IllegalArgumentException for any
 * class that SessionDataModel cannot be assigned to.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Makes the SessionDataModel of a support-session detail dialog.
 */
public class SupportSessionViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also accepts supertypes such as ViewModel.class.
        if (modelClass.isAssignableFrom(SessionDataModel.class)) {
            return (T) new SessionDataModel();
        }
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
