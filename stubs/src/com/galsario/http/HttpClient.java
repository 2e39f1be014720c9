// Stands in for the maker's HTTP library (com.galsario.http); members written from this app's calls.
package com.galsario.http;

import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.http.base.HttpClientRequest;
import com.galsario.http.base.HttpClientResponse;

/**
 * Sends requests. Every request is answered by the in-process cloud stand-in; no network host is
 * contacted.
 */
public class HttpClient implements HttpSession {
    private final int mode;
    private HttpConfig config = new HttpConfig.Builder().build();
    private CertificateCallback certificateCallback;

    private HttpClient(int mode) {
        this.mode = mode;
    }

    public static HttpClient newInstance(int mode) {
        return new HttpClient(mode);
    }

    @Override
    public HttpConfig getConfig() { return config; }

    @Override
    public void setConfig(HttpConfig config) { this.config = config; }

    public void setCertificateCallback(CertificateCallback callback) { certificateCallback = callback; }

    @Override
    public HttpClientResponse execute(HttpClientRequest request) {
        return LocalCloud.get().http(request);
    }
}
