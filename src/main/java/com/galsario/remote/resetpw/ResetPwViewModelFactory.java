/*
 * Creates a ForgotPwdViewModel from the session supplier given at construction whenever the
 * requested class can hold one. Any other class throws IllegalArgumentException.
 */
package com.galsario.remote.resetpw;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.SessionSupplier;
import com.galsario.remote.lookup.LookupContext2;

import forgotpwd.ForgotPwdViewModel;

/**
 * Builds the ForgotPwdViewModel with the backend client of the app.
 */
public class ResetPwViewModelFactory implements ViewModelProvider.Factory {
    private final SessionSupplier sessionSupplier;

    public ResetPwViewModelFactory(SessionSupplier sessionSupplier, LookupContext2 lookupContext) {
        this.sessionSupplier = sessionSupplier;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(ForgotPwdViewModel.class)) {
            // Each call builds a new model, and all models share the same supplier instance.
            return (T) new ForgotPwdViewModel(sessionSupplier);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
