// Stands in for the maker's HTTP library (com.galsario.http); members written from this app's calls.
package com.galsario.http;

import com.galsario.http.security.CertificateVerifier;

/** Connection settings: proxy, TLS mode, certificate checks. */
public class HttpConfig {
    private final Builder b;

    private HttpConfig(Builder b) {
        this.b = b;
    }

    public Builder newBuilder() { return b.copy(); }
    public boolean isProxyEnabled() { return b.proxyEnabled; }
    public String getProxyHost() { return b.proxyHost; }
    public String getProxyPort() { return b.proxyPort; }
    public boolean isSslVerify() { return b.sslVerify; }

    public static class Builder {
        private boolean proxyEnabled, proxyRequired, proxyAuth, sslVerify = true;
        private String proxyHost, proxyPort, proxyUser, proxyPassword;
        private int tlsMode;
        private CertificateVerifier verifier;

        private Builder copy() {
            Builder c = new Builder();
            c.proxyEnabled = proxyEnabled;
            c.proxyRequired = proxyRequired;
            c.proxyAuth = proxyAuth;
            c.sslVerify = sslVerify;
            c.proxyHost = proxyHost;
            c.proxyPort = proxyPort;
            c.proxyUser = proxyUser;
            c.proxyPassword = proxyPassword;
            c.tlsMode = tlsMode;
            c.verifier = verifier;
            return c;
        }

        public Builder setProxyEnabled(boolean v) { proxyEnabled = v; return this; }
        public Builder setProxyRequired(boolean v) { proxyRequired = v; return this; }
        public Builder setProxy(String host, String port) { proxyHost = host; proxyPort = port; return this; }
        public Builder useProxyAuth(boolean v) { proxyAuth = v; return this; }
        public Builder proxyCredentials(String user, String password) { proxyUser = user; proxyPassword = password; return this; }
        public Builder setTlsMode(int v) { tlsMode = v; return this; }
        public Builder setSslVerify(boolean v) { sslVerify = v; return this; }
        public Builder setCertificateVerifier(CertificateVerifier v) { verifier = v; return this; }
        public HttpConfig build() { return new HttpConfig(this); }
    }
}
