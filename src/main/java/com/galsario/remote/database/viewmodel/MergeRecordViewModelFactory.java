/*
 * Builds a MergeServerViewModel for a ViewModelProvider. It hands the view model the credential
 * and settings DAOs of the ServerRoomDatabase that getInstance returns for the application
 * context.
 */
package com.galsario.remote.database.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.database.room.ServerRoomDatabase;

public class MergeRecordViewModelFactory implements ViewModelProvider.Factory {
    private final Context context;

    public MergeRecordViewModelFactory(Context context) {
        // Keeping only the application context means a factory held past an activity's life does
        // not keep that activity reachable.
        this.context = context.getApplicationContext();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom accepts a request for MergeServerViewModel or any supertype of it, such
        // as ViewModel itself. Any other class ends in the exception below.
        if (modelClass.isAssignableFrom(MergeServerViewModel.class)) {
            final ServerRoomDatabase db = ServerRoomDatabase.getInstance(context);
            // The unchecked cast holds because modelClass is assignable from MergeServerViewModel.
            return (T) new MergeServerViewModel(db.credentialDao(), db.settingsDao());
        }
        throw new IllegalArgumentException("Unknown ViewModel class " + modelClass);
    }
}
