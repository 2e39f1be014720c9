/*
 * Gives a ViewModelProvider a new InsertViewModel on each create call, and throws
 * IllegalArgumentException for any class that InsertViewModel cannot be assigned to.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Makes the InsertViewModel of a session detail dialog.
 */
public class InsertViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also accepts a supertype request such as ViewModel.class.
        if (modelClass.isAssignableFrom(InsertViewModel.class)) {
            return (T) new InsertViewModel();
        }
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
