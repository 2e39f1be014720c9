// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.keystore;

import java.security.KeyStore;

public class KeyStoreInfo extends FulongKeyStore {
    public KeyStoreInfo(KeyStore keyStore, char[] password) {
        super(keyStore, password);
    }
}
