// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.security;

import java.security.KeyStore;

/** The trust store the library checks server certificates against. */
public final class FulongSecurity {
    private static final FulongSecurity INSTANCE = new FulongSecurity();
    private KeyStore keyStore;

    public static FulongSecurity getInstance() { return INSTANCE; }

    public synchronized void setKeyStore(KeyStore keyStore) { this.keyStore = keyStore; }
    public synchronized KeyStore getKeyStore() { return keyStore; }

    /** Forgets the trust store and the certificates accepted so far. */
    public synchronized void clearAll() {
        keyStore = null;
        CertificateManager.getInstance().clear();
    }
}
