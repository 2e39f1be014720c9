/*
 * Lets a ViewModelProvider build GestureViewModel instances bound to the GestureController given
 * to the constructor, so the view model shares that controller.
 */
package com.galsario.remote.session;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class GestureViewModelFactory implements ViewModelProvider.Factory {

    private final GestureController modeController;

    public GestureViewModelFactory(GestureController modeController) {
        this.modeController = modeController;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> colClass) {
        // isAssignableFrom also accepts supertypes of GestureViewModel, so a request for
        // ViewModel.class is answered with a GestureViewModel.
        if (colClass.isAssignableFrom(GestureViewModel.class)) {
            try {
                return (T) new GestureViewModel(modeController);
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }
}
