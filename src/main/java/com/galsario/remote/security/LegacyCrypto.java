package com.galsario.remote.security;

/**
 * Reads a preference value written encrypted by an earlier app version.
 */
public interface LegacyCrypto {
    String decrypt(String encrypted) throws Exception;
}
