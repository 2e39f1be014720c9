/*
 * Keeps one RSA key pair in the Android key store under a fixed alias and wraps it in a
 * DeviceCrypto, making the pair on the first call and loading it on later calls. getCredential
 * calls create and Base64-encodes the public key. create is synchronized, so concurrent calls on
 * one instance cannot both find the alias missing and each generate a pair. Any failure is logged
 * and gives null.
 */
package com.galsario.remote.security;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the device key pair in the Android key store under one alias, made on first use.
 */
public class SecurityManagerImpl implements SecurityManager {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Security");
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String ALIAS = "device_key";

    @Override
    public synchronized DeviceCrypto create(Context context) {
        try {
            final KeyStore ks = KeyStore.getInstance(KEY_STORE);
            // The Android key store has no backing file or password, but it must still be loaded
            // before it can be queried.
            ks.load(null);
            if (!ks.containsAlias(ALIAS)) {
                // The generated pair is stored under ALIAS, so the next call takes the load path.
                // The size, digest and padding below are fixed when the key is made, so changing
                // them affects only devices that have no key yet.
                final KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEY_STORE);
                generator.initialize(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_DECRYPT)
                        .setKeySize(2048)
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                        .build());
                return new DeviceCrypto(generator.generateKeyPair());
            }
            // Key store keys have no password, hence null; the public key is read from the
            // certificate the key store keeps with the pair.
            final PrivateKey key = (PrivateKey) ks.getKey(ALIAS, null);
            return new DeviceCrypto(new KeyPair(ks.getCertificate(ALIAS).getPublicKey(), key));
        } catch (Exception e) {
            // Any exception gives null, including a failed generation or load, so callers of
            // create and getCredential must handle null.
            LOG.warn("device key not available:\n", e);
            return null;
        }
    }

    @Override
    public SecurityCredential getCredential(Context context) {
        final DeviceCrypto crypto = create(context);
        // NO_WRAP keeps the Base64 text on one line with no line breaks.
        return crypto == null ? null : new SecurityCredential(Base64.encodeToString(crypto.getPublicKey(), Base64.NO_WRAP));
    }
}
