/*
 * Reads and writes session flags in the default SharedPreferences, resolving each key's text from
 * string resources through the stored context on every call.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galsario.remote.R;

public class SessionPreferences {
    private final Context context;
    private SharedPreferences prefs = null;

    public SessionPreferences(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public boolean isSoundEnabled() {
        // Uses the same resource key as AppPreferences.isSoundEnabled, so both classes read one
        // stored value with the same false default.
        return prefs.getBoolean(context.getString(R.string.pref_sound_enabled), false);
    }

    public boolean isLockScreenEnabled() {
        // All four flags default to false; only lock screen and blank screen have setters here.
        return prefs.getBoolean(context.getString(R.string.pref_lock_screen), false);
    }

    public boolean isBlankScreenEnabled() {
        return prefs.getBoolean(context.getString(R.string.pref_blank_screen), false);
    }

    public boolean isViewOnlyEnabled() {
        return prefs.getBoolean(context.getString(R.string.pref_view_only), false);
    }

    public void setLockScreenEnabled(boolean value) {
        prefs.edit().putBoolean(context.getString(R.string.pref_lock_screen), value).apply();
    }

    public void setBlankScreenEnabled(boolean value) {
        prefs.edit().putBoolean(context.getString(R.string.pref_blank_screen), value).apply();
    }
}
