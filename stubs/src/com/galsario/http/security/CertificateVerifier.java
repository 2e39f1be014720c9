// Stands in for the maker's HTTP library (com.galsario.http); members written from this app's calls.
package com.galsario.http.security;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

/** Checks a server certificate chain against the trust store given to HttpSecurity. */
public class CertificateVerifier {
    private static final CertificateVerifier INSTANCE = new CertificateVerifier();

    public static CertificateVerifier getInstance() { return INSTANCE; }

    public boolean isTrusted(X509Certificate[] chain) {
        KeyStore ks = HttpSecurity.getKeyStore();
        if (ks == null || chain == null || chain.length == 0) return false;
        try {
            return ks.getCertificateAlias(chain[0]) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
