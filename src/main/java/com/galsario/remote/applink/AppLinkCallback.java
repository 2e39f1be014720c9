package com.galsario.remote.applink;

/**
 * Decrypts a link's protected value with the provider's key material.
 */
public interface AppLinkCallback {
    String decrypt(String value);
}
