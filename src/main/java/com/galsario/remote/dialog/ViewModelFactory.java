/*
 * Creates ProgressViewModel for ViewModelProvider and returns null for any other requested class.
 */
package com.galsario.remote.dialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ViewModelFactory implements ViewModelProvider.Factory {

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(ProgressViewModel.class)) {
            return (T) new ProgressViewModel();
        }


        return null;
    }
}
