/*
 * Implements SharedPreferences over a private preferences file. Each editor put turns the value
 * into its string form, encrypts it with the configured key, transformation and IV, and stores it
 * as a Base64 string under the plain key. Each getter decrypts the stored string and parses it to
 * the requested type. It falls back to the default when the key is absent, the value does not
 * decrypt, or it does not parse. contains, listener registration, remove and clear go straight to
 * the underlying file.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * SharedPreferences whose values are kept encrypted in a private preferences file (the fallback
 * secret store when EncryptedSharedPreferences cannot be created). Keys stay readable; every value
 * is stored as Base64 of its encrypted text form, so any type round-trips through its string.
 */
public class TaskRunner implements SharedPreferences {
    private final SharedPreferences store;
    private final Key key;
    private final String transformation;
    /**
     * Used for every cipher init in both directions. A store built with another key or IV cannot
     * read earlier values, and its getters return defaults.
     */
    private final IvParameterSpec iv;

    private TaskRunner(SharedPreferences store, Key key, String transformation, IvParameterSpec iv) {
        this.store = store;
        this.key = key;
        this.transformation = transformation;
        this.iv = iv;
    }

    public static class Builder {
        private String name;
        private Key key;
        private String transformation;
        private IvParameterSpec iv;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setKey(Key key) {
            this.key = key;
            return this;
        }

        public Builder setTransformation(String transformation) {
            this.transformation = transformation;
            return this;
        }

        public Builder setIv(IvParameterSpec iv) {
            this.iv = iv;
            return this;
        }

        /** Checks the cipher once, so a store that cannot encrypt is never handed out. */
        public SharedPreferences build(Context context) throws GeneralSecurityException {
            // Encrypting the empty string throws here if the key, transformation or IV is
            // unusable, so build fails instead of a later write.
            TaskRunner prefs = new TaskRunner(context.getSharedPreferences(name, Context.MODE_PRIVATE), key, transformation, iv);
            prefs.encrypt("");
            return prefs;
        }
    }

    private String encrypt(String plain) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    @Nullable
    private String decrypt(@Nullable String stored) {
        if (stored == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            return new String(cipher.doFinal(Base64.decode(stored, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private String read(String k) {
        // Goes through getAll so that a non-string value in the file counts as missing instead of
        // raising ClassCastException.
        Object v = store.getAll().get(k);
        return v instanceof String ? decrypt((String) v) : null;
    }

    @Override
    public Map<String, ?> getAll() {
        Map<String, Object> all = new HashMap<>();
        // Every map value is a decrypted string or null, never the type it was written as. For
        // example, an int written as 5 comes back as "5".
        for (String k : store.getAll().keySet()) {
            all.put(k, read(k));
        }
        return all;
    }

    @Nullable
    @Override
    public String getString(String k, @Nullable String defValue) {
        String v = read(k);
        return v != null ? v : defValue;
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String k, @Nullable Set<String> defValues) {
        String v = read(k);
        if (v == null) {
            return defValues;
        }
        Set<String> out = new HashSet<>();
        // Each line holds one Base64-encoded member written by putStringSet. The limit -1 keeps
        // the empty piece after the final newline, and isEmpty skips it. For example, {"a"} is
        // stored as "YQ==\n". An empty member encodes to an empty line, so it is dropped on read.
        for (String item : v.split("\n", -1)) {
            if (!item.isEmpty()) {
                out.add(new String(Base64.decode(item, Base64.NO_WRAP), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    @Override
    public int getInt(String k, int defValue) {
        String v = read(k);
        try {
            // A stored value that is not a valid int, such as "5.0", returns the default.
            return v != null ? Integer.parseInt(v) : defValue;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public long getLong(String k, long defValue) {
        String v = read(k);
        try {
            return v != null ? Long.parseLong(v) : defValue;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public float getFloat(String k, float defValue) {
        String v = read(k);
        try {
            return v != null ? Float.parseFloat(v) : defValue;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public boolean getBoolean(String k, boolean defValue) {
        String v = read(k);
        // Boolean.parseBoolean returns false for any text other than "true" (ignoring case), so an
        // unparseable value reads as false, not the default.
        return v != null ? Boolean.parseBoolean(v) : defValue;
    }

    @Override
    public boolean contains(String k) {
        // Checks the raw file, so it can return true while getters return the default for a value
        // that no longer decrypts.
        return store.contains(k);
    }

    @Override
    public SharedPreferences.Editor edit() {
        return new EncryptingEditor(store.edit());
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // Listeners are registered on the underlying file and receive its plain key names.
        store.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        store.unregisterOnSharedPreferenceChangeListener(listener);
    }

    private final class EncryptingEditor implements SharedPreferences.Editor {
        private final SharedPreferences.Editor editor;

        EncryptingEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        /**
         * A non-null value is stored via String.valueOf; for example, 1.5f becomes "1.5" before
         * encryption. A null value removes the key.
         */
        private SharedPreferences.Editor put(String k, @Nullable Object value) {
            if (value == null) {
                editor.remove(k);
                return this;
            }
            try {
                editor.putString(k, encrypt(String.valueOf(value)));
            } catch (GeneralSecurityException e) {
                // Wrapped as an unchecked exception because Editor methods cannot declare
                // GeneralSecurityException.
                throw new IllegalStateException("encrypt failed", e);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor putString(String k, @Nullable String value) {
            return put(k, value);
        }

        @Override
        public SharedPreferences.Editor putStringSet(String k, @Nullable Set<String> values) {
            if (values == null) {
                return put(k, null);
            }
            StringBuilder sb = new StringBuilder();
            for (String v : values) {
                // Each member is Base64-encoded before the newline join, so a member that contains
                // a newline still reads back as one member.
                sb.append(Base64.encodeToString(v.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)).append('\n');
            }
            return put(k, sb.toString());
        }

        @Override
        public SharedPreferences.Editor putInt(String k, int value) {
            return put(k, value);
        }

        @Override
        public SharedPreferences.Editor putLong(String k, long value) {
            return put(k, value);
        }

        @Override
        public SharedPreferences.Editor putFloat(String k, float value) {
            return put(k, value);
        }

        @Override
        public SharedPreferences.Editor putBoolean(String k, boolean value) {
            return put(k, value);
        }

        @Override
        public SharedPreferences.Editor remove(String k) {
            editor.remove(k);
            return this;
        }

        @Override
        public SharedPreferences.Editor clear() {
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return editor.commit();
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }
}
