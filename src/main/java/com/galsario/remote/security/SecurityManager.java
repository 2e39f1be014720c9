package com.galsario.remote.security;

import android.content.Context;

/**
 * Access to the device's key pair and the credential made from it.
 */
public interface SecurityManager {
    /** The device's key pair, or null where the device key store is not available. */
    DeviceCrypto create(Context context);

    SecurityCredential getCredential(Context context);
}
