/*
 * Creates MacViewModel instances for ViewModelProvider, giving each one the same TaskRepository
 * that the factory builds once from the Context it receives.
 */
package com.galsario.remote.database.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.database.viewmodel.repository.TaskRepository;

public class MacViewModelFactory implements ViewModelProvider.Factory {
    private final TaskRepository repository;

    public MacViewModelFactory(Context context) {
        repository = new TaskRepository(context);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom is true when modelClass is MacViewModel itself or any supertype, such
        // as ViewModel or RecordViewModel. Requests for any of these receive a MacViewModel.
        if (modelClass.isAssignableFrom(MacViewModel.class)) {
            try {
                return (T) new MacViewModel(repository);
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }
}
