package com.galsario.remote.preference;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.galsario.remote.security.LegacyCrypto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Moves string values from the plain preferences into the secret store. A value is moved only
 * when present and the target store exists; it is then removed from the plain preferences. A
 * value that cannot be decrypted stays where it is.
 */
public class EncryptedPreferenceMigration implements PreferenceMigration {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Prefs");

    private final SharedPreferences from;
    private final SharedPreferences to;

    public EncryptedPreferenceMigration(SharedPreferences from, @Nullable SharedPreferences to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public boolean migrateEncrypted(String fromKey, String toKey, LegacyCrypto crypto) {
        String value = from.getString(fromKey, null);
        if (to == null || value == null) {
            return false;
        }
        try {
            return move(fromKey, toKey, crypto.decrypt(value));
        } catch (Exception e) {
            LOG.warn("migrate {} failed: {}", fromKey, e.toString());
            return false;
        }
    }

    @Override
    public boolean migratePlain(String fromKey, String toKey) {
        String value = from.getString(fromKey, null);
        if (to == null || value == null) {
            return false;
        }
        return move(fromKey, toKey, value);
    }

    private boolean move(String fromKey, String toKey, String value) {
        to.edit().putString(toKey, value).apply();
        from.edit().remove(fromKey).apply();
        return true;
    }
}
