package com.galsario.remote.vault;

import android.util.Base64;

import com.galsario.remote.security.DeviceCrypto;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens the vault the backend sends: aes_key is the vault key encrypted for this device's key
 * pair, secrets is Base64 of a 12-byte IV followed by the AES-GCM encrypted JSON list.
 */
public class VaultProvider {
    private final DeviceCrypto crypto;

    public VaultProvider(DeviceCrypto crypto) {
        this.crypto = crypto;
    }

    public String decrypt(String aesKey, String secrets) throws Exception {
        if (crypto == null) {
            throw new IllegalStateException("no device key");
        }
        final byte[] key = crypto.decrypt(Base64.decode(aesKey, Base64.DEFAULT));
        final ByteBuffer data = ByteBuffer.wrap(Base64.decode(secrets, Base64.DEFAULT));
        final byte[] iv = new byte[12];
        data.get(iv);
        final byte[] encrypted = new byte[data.remaining()];
        data.get(encrypted);
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
    }
}
