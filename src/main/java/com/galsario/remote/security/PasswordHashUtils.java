package com.galsario.remote.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** One-way hashes of passwords and names (SHA-256): raw bytes, or lower-case hex text. */
public final class PasswordHashUtils {
    private PasswordHashUtils() {
    }

    public static byte[] digest(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    public static String hash(byte[] data) throws NoSuchAlgorithmException {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
