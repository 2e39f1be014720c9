package com.galsario.remote.utils.security;

import java.security.SecureRandom;

/** One shared SecureRandom (thread-safe) for the app. */
public final class SecureRandoms {
    private static final SecureRandom INSTANCE = new SecureRandom();

    private SecureRandoms() {
    }

    public static SecureRandom getInstance() {
        return INSTANCE;
    }
}
