// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.keystore;

import java.security.KeyStore;

/** A client-certificate key store handed to sign-in (e.g. from an app link). */
public interface KeyStoreProvider {
    KeyStore getKeyStore();

    char[] getPassword();
}
