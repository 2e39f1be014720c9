package com.galsario.remote.preference;

import android.content.SharedPreferences;

/** A signed-in user's settings read and written by numeric id. */
public interface PreferenceStore {
    SharedPreferences getPrefs();

    Object getValue(int id, Object defValue);

    void set(int id, Object value);
}
