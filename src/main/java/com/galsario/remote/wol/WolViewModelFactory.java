/*
 * Creates WolViewModel with the session supplier and wake-on-LAN helper passed to this factory,
 * whatever class is requested. The cast holds only when WolViewModel is the class asked for.
 */
package com.galsario.remote.wol;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.SessionSupplier;

public class WolViewModelFactory implements ViewModelProvider.Factory {
    private final SessionSupplier sessionSupplier;
    private final WakeOnLanHelperJni helper;

    public WolViewModelFactory(SessionSupplier sessionSupplier, WakeOnLanHelperJni helper) {
        this.sessionSupplier = sessionSupplier;
        this.helper = helper;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new WolViewModel(sessionSupplier, helper);
    }
}
