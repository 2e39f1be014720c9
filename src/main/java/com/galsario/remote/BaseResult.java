package com.galsario.remote;

import java.security.cert.X509Certificate;

/**
 * Outcome of a backend request: a result code, and on failure the backend's code, message and the
 * server certificates when trust was the problem.
 */
public class BaseResult {
    public final int resultCode;
    private int code;
    private String message;
    private X509Certificate[] certificates;

    public BaseResult(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public X509Certificate[] getCertificates() {
        return certificates;
    }

    public void setCertificates(X509Certificate[] certificates) {
        this.certificates = certificates;
    }
}
