/*
 * Supplies the ViewModelProvider with a fresh CallingCardSessionViewModel whenever the requested
 * class can hold one.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Makes the CallingCardSessionViewModel of a support-session list.
 */
public class ChannelViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Matches CallingCardSessionViewModel or a supertype such as ViewModel; any other class
        // throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(CallingCardSessionViewModel.class)) {
            return (T) new CallingCardSessionViewModel();
        }
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
