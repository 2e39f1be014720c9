/*
 * Hands ViewModelProvider a UserViewModel wired to the users table's DAO, fetching the shared
 * database only when create runs.
 */
package com.galsario.remote.database.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.database.room.ServerRoomDatabase;

/**
 * Makes the UserViewModel over this process's database.
 */
public class MainViewModelFactory implements ViewModelProvider.Factory {
    private final Context context;

    public MainViewModelFactory(Context context) {
        // Only the application context is kept, so the factory holds no activity.
        this.context = context.getApplicationContext();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Matches UserViewModel and its supertypes; any other class throws
        // IllegalArgumentException.
        if (modelClass.isAssignableFrom(UserViewModel.class)) {
            return (T) new UserViewModel(ServerRoomDatabase.getInstance(context).userDao());
        }
        throw new IllegalArgumentException("Unknown ViewModel class " + modelClass);
    }
}
