// Stands in for the maker's HTTP library (com.galsario.http); members written from this app's calls.
package com.galsario.http.base;

public class HttpClientResponse {
    private final int resultCode;
    private final String body;
    private final Exception exception;

    public HttpClientResponse(int resultCode, String body, Exception exception) {
        this.resultCode = resultCode;
        this.body = body;
        this.exception = exception;
    }

    public int getResultCode() { return resultCode; }
    public String getBody() { return body; }
    public Exception getException() { return exception; }
}
