// Stands in for the maker's HTTP library (com.galsario.http); members written from this app's calls.
package com.galsario.http;

public interface HttpManager extends HttpService {
    HttpConfig getConfig();

    void setConfig(HttpConfig config);
}
