/*
 * Creates ServiceDeskViewModel instances from the given Resources and the application's
 * WorkManager, and throws IllegalArgumentException for any other requested class.
 */
package com.galsario.remote.servicedesk;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.WorkManager;

/**
 * Makes the ServiceDeskViewModel with the error texts and the app's WorkManager.
 */
public class SessionViewModelFactory implements ViewModelProvider.Factory {
    private final Resources resources;
    private final Context context;

    public SessionViewModelFactory(Resources resources, Context context) {
        this.resources = resources;
        // Only the application context is kept, so the factory holds no reference to the Context
        // passed in, such as an Activity.
        this.context = context.getApplicationContext();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(ServiceDeskViewModel.class)) {
            // WorkManager.getInstance is called on each create.
            return (T) new ServiceDeskViewModel(resources, WorkManager.getInstance(context));
        }
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
