package com.galsario.remote.security;

import java.security.KeyPair;

import javax.crypto.Cipher;

/**
 * The device's key pair: the backend encrypts for the public key, only this device can decrypt.
 */
public class DeviceCrypto {
    private static final String RSA = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

    private final KeyPair keyPair;

    public DeviceCrypto(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public byte[] getPublicKey() {
        return keyPair.getPublic().getEncoded();
    }

    public byte[] decrypt(byte[] data) throws Exception {
        final Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        return cipher.doFinal(data);
    }
}
