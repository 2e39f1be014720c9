/*
 * Creates LoginViewModel instances for ViewModelProvider, all built on a single
 * LoginRepositoryImpl that the constructor makes from the session supplier and lookup context,
 * together with the given LoginManager2.
 */
package com.galsario.remote.login;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.SessionSupplier;
import com.galsario.remote.lookup.LookupContext2;

public class LoginViewModelFactory implements ViewModelProvider.Factory {
    private final LoginRepository loginRepository;

    private final LoginManager2 accountStore;

    public LoginViewModelFactory(SessionSupplier serverInterfaceSupplier,
                                 LookupContext2 lookupContext,
                                 LoginManager2 accountStore) {
        this.loginRepository = new LoginRepositoryImpl(serverInterfaceSupplier, lookupContext);
        this.accountStore = accountStore;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Any requested class assignable from LoginViewModel, such as ViewModel itself, receives a
        // LoginViewModel; any other class gets null.
        if (modelClass.isAssignableFrom(LoginViewModel.class)) {
            T viewModel = null;
            try {
                viewModel = (T) new LoginViewModel(loginRepository, accountStore);
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
            return viewModel;
        }
        return null;
    }
}
