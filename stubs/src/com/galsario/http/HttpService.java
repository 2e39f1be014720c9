// Stands in for the maker's HTTP library (com.galsario.http); members written from this app's calls.
package com.galsario.http;

import com.galsario.http.base.HttpClientRequest;
import com.galsario.http.base.HttpClientResponse;

public interface HttpService {
    HttpClientResponse execute(HttpClientRequest request);
}
