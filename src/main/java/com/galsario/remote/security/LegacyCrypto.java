package com.galsario.remote.security;

import java.security.GeneralSecurityException;

/** Decrypts values an older version of the app stored encrypted in the plain preferences. */
public interface LegacyCrypto {
    String decrypt(String encrypted) throws GeneralSecurityException;
}
