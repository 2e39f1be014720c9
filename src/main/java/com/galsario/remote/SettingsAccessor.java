package com.galsario.remote;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.galsario.remote.preference.PreferenceStore;

/** App-wide settings read and written by numeric id, and the factory of per-user stores. */
public interface SettingsAccessor {
    SharedPreferences getSharedPreferences();

    @NonNull
    PreferenceStore createPreferences(Context context, AccountItem account);

    Object get(int id);

    void set(int id, Object object);
}
