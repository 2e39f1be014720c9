/*
 * Creates ServerListViewModel, whose constructor needs a Context that the default factory cannot
 * supply. The application context is stored so the ViewModel does not keep an Activity alive.
 */
package com.galsario.remote.serverlist;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ServerListViewModelFactory implements ViewModelProvider.Factory {
    private final Context context;

    public ServerListViewModelFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Accepts ServerListViewModel or any supertype of it; any other class throws.
        if (modelClass.isAssignableFrom(ServerListViewModel.class)) {
            return (T) new ServerListViewModel(context);
        }
        throw new IllegalArgumentException("Unknown ViewModel class " + modelClass);
    }
}
