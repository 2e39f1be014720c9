// Stands in for the maker's HTTP library (com.galsario.http); members written from this app's calls.
package com.galsario.http.security;

import java.security.KeyStore;

public final class HttpSecurity {
    private static volatile KeyStore keyStore;

    private HttpSecurity() {
    }

    public static void setKeyStore(KeyStore ks) { keyStore = ks; }
    public static KeyStore getKeyStore() { return keyStore; }
}
