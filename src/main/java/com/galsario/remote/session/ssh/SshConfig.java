/*
 * Reads and writes terminal settings in two stores. Instance methods use the SharedPreferences
 * passed to the constructor, while the pager flags use the static app-wide default preferences set
 * by init. Before init runs, the pager counts as enabled and visible, and setPagerVisible changes
 * nothing.
 */
package com.galsario.remote.session.ssh;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Terminal settings: SSH server entry (enabled, type), scroll-back size, and the extra-keys pager
 * (app-wide, read after init).
 */
public class SshConfig {
    public static final String KEY_ENABLED = "ssh_server_conf";
    public static final String KEY_TYPE = "ssh_server_type";
    public static final String KEY_TRANSCRIPT_ROWS = "ssh_transcript_rows";
    public static final String KEY_PAGER_ENABLED = "ssh_extra_keys_enabled";
    public static final String KEY_PAGER_VISIBLE = "ssh_extra_keys_visible";
    private static final int DEFAULT_TRANSCRIPT_ROWS = 2000;

    /**
     * Null until init; every static method checks it before use.
     */
    private static SharedPreferences appPrefs;
    private final SharedPreferences prefs;

    public SshConfig(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static void init(Context context) {
        appPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static boolean isPagerEnabled() {
        return appPrefs == null || appPrefs.getBoolean(KEY_PAGER_ENABLED, true);
    }

    public static boolean isPagerVisible() {
        // Visible also needs enabled: when enabled is false, the stored visible flag is ignored
        // and the result is false.
        return isPagerEnabled() && (appPrefs == null || appPrefs.getBoolean(KEY_PAGER_VISIBLE, true));
    }

    public static void setPagerVisible(boolean visible) {
        if (appPrefs != null) {
            appPrefs.edit().putBoolean(KEY_PAGER_VISIBLE, visible).apply();
        }
    }

    public boolean isEnabled() {
        // Defaults to false, so the server entry stays off until setEnabled(true) has been stored.
        return prefs.getBoolean(KEY_ENABLED, false);
    }

    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public int getType() {
        return prefs.getInt(KEY_TYPE, 0);
    }

    public void setType(int type) {
        prefs.edit().putInt(KEY_TYPE, type).apply();
    }

    /** Scroll-back rows of a new terminal. */
    public Integer getTerminalConfig() {
        // Returns 2000 when the key was never written; the int is boxed into an Integer.
        return prefs.getInt(KEY_TRANSCRIPT_ROWS, DEFAULT_TRANSCRIPT_ROWS);
    }
}
