/*
 * Static helpers around the Android key store, where an alias names one AES key. getOrCreateKey
 * returns the existing key or generates a new one, and deleteKey removes it. Keys are for GCM
 * without padding and require user authentication before use. newCipher returns a matching
 * uninitialized cipher that the caller initializes with such a key.
 */
package com.galsario.remote.security;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Per-account AES-GCM keys in the Android key store that unlock only after a biometric check.
 */
public final class BiometricKeyHelper {
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private BiometricKeyHelper() {
    }

    private static KeyStore keyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        final KeyStore ks = KeyStore.getInstance(KEY_STORE);
        // The AndroidKeyStore must be loaded, with null since there is no stream to read, before
        // entries can be read or deleted.
        ks.load(null);
        return ks;
    }

    /** The account's key, or null when none was made. */
    public static SecretKey getKey(String alias) throws KeyStoreException, CertificateException, NoSuchAlgorithmException,
            IOException, UnrecoverableKeyException {
        // No password is passed because these entries have none; the cast expects the alias to
        // hold a secret key.
        return (SecretKey) keyStore().getKey(alias, null);
    }

    public static SecretKey createKey(String alias) throws NoSuchAlgorithmException, NoSuchProviderException,
            InvalidAlgorithmParameterException, KeyStoreException, CertificateException, IOException, UnrecoverableKeyException {
        final KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        generator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setUserAuthenticationRequired(true)
                .setInvalidatedByBiometricEnrollment(true)
                .build());
        return generator.generateKey();
    }

    public static SecretKey getOrCreateKey(String alias) throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException, UnrecoverableKeyException, NoSuchProviderException,
            InvalidAlgorithmParameterException {
        final SecretKey key = getKey(alias);
        // A key is generated only when no entry exists under the alias, so an invalidated key is
        // returned as is rather than replaced.
        return key != null ? key : createKey(alias);
    }

    public static void deleteKey(String alias) throws KeyStoreException, CertificateException, NoSuchAlgorithmException,
            IOException {
        keyStore().deleteEntry(alias);
    }

    public static Cipher newCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance(TRANSFORMATION);
    }
}
