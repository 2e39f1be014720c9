/*
 * Process-wide holder of the LookupApi used for lookup requests, configured through chained
 * setters. configure creates a new LookupApi each time, so it must come before the other setters,
 * which act on that client and throw NullPointerException while it is unset. setReady and the
 * endpoint accessors are the exceptions. The endpoint kept here is separate from the lookup
 * version passed to configure; LookupContextBuilder reads it as its default client version.
 */
package com.galsario.remote.lookup;

import api.LookupApi;

import com.galsario.http.CertificateCallback;
import com.galsario.http.HttpClient;
import com.galsario.http.HttpConfig;
import com.galsario.http.security.CertificateVerifier;
import com.galsario.http.utils.Preconditions;

public class LookupClient {
    private static LookupClient instance;
    private String endpoint;
    private LookupApi client;

    private LookupClient() {
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static LookupClient getInstance() {
        if (instance == null) {
            instance = new LookupClient();
        }
        return instance;
    }

    public LookupApi getApi() {
        return client;
    }

    public String getEndpoint() {
        return endpoint;
    }

    /**
     * Calling it again replaces the client and discards the host, proxy, SSL, uuid and other
     * settings applied to the previous one.
     */
    public LookupClient configure(final String userAgent, final String endpoint) {
        Preconditions.checkNotNull(userAgent, "userAgent == null");
        Preconditions.checkNotNull(endpoint, "lookupVersion == null");
        client = LookupApi.create()
                .setUserAgent(userAgent)
                .setLookupVersion(endpoint);
        return this;
    }

    /**
     * The current config is copied into a new builder, so proxy and other settings survive. The
     * certificate verifier is installed together with the SSL flag.
     */
    public LookupClient setSslVerify(final boolean sslVerify) {
        HttpConfig configure = client.getHttpClient().getConfig().newBuilder().setSslVerify(sslVerify)
                .setCertificateVerifier(CertificateVerifier.getInstance())
                .build();
        client.getHttpClient().setConfig(configure);
        return this;
    }

    public LookupClient setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public LookupClient setHost(String host) {
        client.setHost(host);
        return this;
    }

    /**
     * Same copy-and-replace step as setSslVerify, so the SSL setting and verifier stay in place.
     */
    public LookupClient setProxy(final boolean requiredProxy, final String proxy, final String proxyPort) {
        HttpConfig configure = client.getHttpClient().getConfig().newBuilder().setProxyRequired(requiredProxy)
                .setProxy(proxy, proxyPort)
                .build();
        client.getHttpClient().setConfig(configure);
        return this;
    }

    /**
     * false after the trust store changed: the client's config is installed again with the
     * certificate verifier, so the next lookup checks against the reloaded certificates.
     */
    public LookupClient setReady(final boolean ready) {
        // Passing true, or calling before configure, changes nothing.
        if (!ready && client != null) {
            client.getHttpClient().setConfig(client.getHttpClient().getConfig().newBuilder()
                    .setCertificateVerifier(CertificateVerifier.getInstance())
                    .build());
        }
        return this;
    }

    public LookupClient setHttpClient(HttpClient httpClient) {
        client.setHttpClient(httpClient);
        return this;
    }

    public LookupClient setUuid(String uuid) {
        client.setUuid(uuid);
        return this;
    }

    public LookupClient setEdition(String edition) {
        client.setEdition(edition);
        return this;
    }

    public LookupClient setCertificateCallback(CertificateCallback callback) {
        client.setCertificateCallback(callback);
        return this;
    }
}
