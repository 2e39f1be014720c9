package com.galsario.remote.database;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.crypto.Cipher;

/**
 * A signed-in account remembered on this device: who it is, how it signs in (auth types 0
 * standard, 1 remote mode), its teams, and its stored credential. With biometric sign-in the
 * password is also kept encrypted by a keystore key named alias.
 */
public class AccountRecord {
    @NonNull
    public final String uniqueId;
    /** Keystore alias of the biometric key; the unique id. */
    public final String alias;
    private String accountId;
    private String email;
    private String name;
    private String region;
    private String gateway;
    private boolean special;
    private final Set<Integer> authTypes = new LinkedHashSet<>();
    private String teamId;
    private String ssoTeamId;
    private boolean sso;
    private String passwordHash;
    private String credential;
    private String encryptedField;

    public AccountRecord(@NonNull String uniqueId) {
        this.uniqueId = uniqueId;
        this.alias = uniqueId;
    }

    public String getAccountId() { return accountId; }
    public AccountRecord setAccountId(String accountId) { this.accountId = accountId; return this; }
    public String getEmail() { return email; }
    public AccountRecord setEmail(String email) { this.email = email; return this; }
    public String getName() { return name; }
    public AccountRecord setName(String name) { this.name = name; return this; }
    public String getRegion() { return region; }
    public AccountRecord setRegion(String region) { this.region = region; return this; }
    public String getGateway() { return gateway; }
    public AccountRecord setGateway(String gateway) { this.gateway = gateway; return this; }
    public boolean isSpecial() { return special; }
    public AccountRecord setSpecial(boolean special) { this.special = special; return this; }
    public Set<Integer> getAuthTypes() { return authTypes; }
    public String getTeamId() { return teamId; }
    public void setTeamId(String teamId) { this.teamId = teamId; }
    public String getSsoTeamId() { return ssoTeamId; }
    public void setSsoTeamId(String ssoTeamId) { this.ssoTeamId = ssoTeamId; }
    public boolean isSso() { return sso; }
    public AccountRecord setSso(boolean sso) { this.sso = sso; return this; }
    /** The stored hash, else the hash of the stored password (the callers store no hash). */
    public String getPasswordHash() {
        if (passwordHash != null || credential == null) {
            return passwordHash;
        }
        try {
            return com.galsario.remote.security.PasswordHashUtils.hash(credential.getBytes());
        } catch (java.security.NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** The stored password, null when none is kept. */
    public String getCredential() { return credential; }

    public String getPassword() { return credential; }

    /** The biometric-encrypted password in EncryptedFieldHolder's encoding, or null. */
    public String getEncryptedValue() { return encryptedField; }

    /**
     * Replaces all three stored secrets; nulls clear them.
     */
    public void setCredentials(String passwordHash, String credential, String encryptedField) {
        this.passwordHash = passwordHash;
        this.credential = credential;
        this.encryptedField = encryptedField;
    }

    public void updateCredentials(String passwordHash, String credential, String encryptedField) {
        setCredentials(passwordHash, credential, encryptedField);
    }

    /** Whether the password that just failed to sign in is the stored one, which must then be dropped. */
    public boolean checkFailedAuth(@Nullable String password) {
        return credential != null && credential.equals(password);
    }

    public boolean isFingerprintBound() {
        return getEncryptedField() != null;
    }

    @Nullable
    public EncryptedFieldHolder getEncryptedField() {
        return EncryptedFieldHolder.decode(encryptedField);
    }

    /**
     * The password the biometric cipher (already initialised with the stored IV) decrypts; null
     * without a cipher or an encrypted field, or when the cipher refuses the data.
     */
    @Nullable
    public String decryptPassword(@Nullable Cipher cipher) {
        final EncryptedFieldHolder field = getEncryptedField();
        if (cipher == null || field == null) return null;
        try {
            return new String(cipher.doFinal(field.getData()), StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * IV and cipher text, encoded as "base64(iv):base64(data)".
     */
    public static class EncryptedFieldHolder {
        private final byte[] iv;
        private final byte[] data;
        public final String encryptedValue;

        private EncryptedFieldHolder(byte[] iv, byte[] data) {
            this.iv = iv;
            this.data = data;
            this.encryptedValue = Base64.encodeToString(iv, Base64.NO_WRAP) + ":" + Base64.encodeToString(data, Base64.NO_WRAP);
        }

        public byte[] getIv() { return iv; }

        public byte[] getData() { return data; }

        @Nullable
        static EncryptedFieldHolder decode(@Nullable String value) {
            if (value == null) return null;
            final int sep = value.indexOf(':');
            if (sep <= 0) return null;
            try {
                return new EncryptedFieldHolder(Base64.decode(value.substring(0, sep), Base64.NO_WRAP),
                        Base64.decode(value.substring(sep + 1), Base64.NO_WRAP));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        public static class EncryptedFieldBuilder {
            private byte[] iv;
            private byte[] data;

            public EncryptedFieldBuilder setIv(byte[] iv) { this.iv = iv; return this; }

            public EncryptedFieldBuilder setEncryptedBytes(byte[] data) { this.data = data; return this; }

            public EncryptedFieldHolder build() {
                return new EncryptedFieldHolder(iv, data);
            }
        }
    }
}
