// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.security;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Certificates the user chose to trust, read again from the trust store on reload(). */
public final class CertificateManager {
    private static final CertificateManager INSTANCE = new CertificateManager();
    private final List<Certificate> trusted = new ArrayList<>();

    public static CertificateManager getInstance() { return INSTANCE; }

    public synchronized void reload() {
        trusted.clear();
        KeyStore ks = FulongSecurity.getInstance().getKeyStore();
        if (ks == null) return;
        try {
            for (String alias : Collections.list(ks.aliases())) {
                Certificate c = ks.getCertificate(alias);
                if (c != null) trusted.add(c);
            }
        } catch (Exception ignored) {
            // a key store that is not loaded has no certificates
        }
    }

    public synchronized List<Certificate> getTrusted() { return new ArrayList<>(trusted); }

    synchronized void clear() { trusted.clear(); }
}
