package com.galsario.remote;

public final class Constants {
    /** Cipher suites the cloud login may use; RemoteApp picks one at random per start. */
    public static final String[] FULONG_CIPHERS = {
            "TLS_AES_128_GCM_SHA256",
            "TLS_AES_256_GCM_SHA384",
            "TLS_CHACHA20_POLY1305_SHA256",
    };

    private Constants() {
    }
}
