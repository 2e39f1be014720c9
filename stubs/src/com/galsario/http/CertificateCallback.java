// Stands in for the maker's HTTP library (com.galsario.http); members written from this app's calls.
package com.galsario.http;

import java.security.cert.X509Certificate;

/** Asked whether to go on with a server whose certificate chain is not trusted. */
public interface CertificateCallback {
    boolean onUntrustedCertificate(String host, X509Certificate[] chain);
}
