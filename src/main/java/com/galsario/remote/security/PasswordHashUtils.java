package com.galsario.remote.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PasswordHashUtils {
    private PasswordHashUtils() {
    }

    /** Lower-case hex SHA-256 of the bytes (stable, so it can name per-account files). */
    public static String hash(byte[] data) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
