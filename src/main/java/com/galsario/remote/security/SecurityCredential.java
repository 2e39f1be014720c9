package com.galsario.remote.security;

/**
 * The device's credential sent with a sign-in: its public key, Base64-encoded.
 */
public class SecurityCredential {
    private final String value;

    public SecurityCredential(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
