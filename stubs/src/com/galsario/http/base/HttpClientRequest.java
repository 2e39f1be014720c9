// Stands in for the maker's HTTP library (com.galsario.http); members written from this app's calls.
package com.galsario.http.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpClientRequest {
    public enum HttpMethod { GET, POST, PUT, DELETE }

    private final String url;
    private final Object option;
    private final HttpMethod method;
    private final Map<String, String> headers;
    private final String body;

    private HttpClientRequest(Builder b) {
        url = b.url;
        option = b.option;
        method = b.method;
        headers = b.headers;
        body = b.body;
    }

    public String getUrl() { return url; }
    public Object getOption() { return option; }
    public HttpMethod getMethod() { return method; }
    public Map<String, String> getHeaders() { return headers; }
    public String getBody() { return body; }

    public static class Builder {
        private final String url;
        private final Object option;
        private HttpMethod method = HttpMethod.GET;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String body;

        public Builder(String url, Object option) {
            this.url = url;
            this.option = option;
        }

        public Builder method(HttpMethod method) { this.method = method; return this; }
        public Builder addHeader(String name, String value) { headers.put(name, value); return this; }
        public Builder body(String body) { this.body = body; return this; }
        public HttpClientRequest build() { return new HttpClientRequest(this); }
    }
}
