// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.keystore;

import java.security.KeyStore;

public class FulongKeyStore implements KeyStoreProvider {
    private final KeyStore keyStore;
    private final char[] password;

    public FulongKeyStore(KeyStore keyStore, char[] password) {
        this.keyStore = keyStore;
        this.password = password;
    }

    @Override
    public KeyStore getKeyStore() { return keyStore; }

    @Override
    public char[] getPassword() { return password; }
}
