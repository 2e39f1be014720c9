/*
 * Holds the parsed result code and messages of a lookup answer. It also holds the data, HTTP
 * status, certificates and error, which are set through setters after parsing.
 */
package com.galsario.lookup.json;

import com.google.gson.annotations.SerializedName;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Envelope of every lookup answer: result 20200 means OK, data is the request's payload. The HTTP
 * status, the server certificates and a transport error are filled in by the client.
 */
public class BaseResponse {
    /**
     * Compare getResult() with this value. If the answer has no result field, result stays 0.
     */
    public static final int RESULT_OK = 20200;

    @SerializedName("result")
    private int result;
    @SerializedName("msg")
    private List<String> msg;
    /**
     * Gson skips transient fields, so parsing never fills them and whoever builds the response
     * must set them.
     */
    private transient Object data;
    private transient HttpRes httpRes;
    private transient X509Certificate[] certificate;
    private transient Throwable error;

    /**
     * Status line of the HTTP reply, stored exactly as given.
     */
    public static class HttpRes {
        private final int statusCode;
        private final String statusText;

        public HttpRes(int statusCode, String statusText) {
            this.statusCode = statusCode;
            this.statusText = statusText;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getStatusText() {
            return statusText;
        }
    }

    public int getResult() {
        return result;
    }

    public List<String> getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public HttpRes getHttpRes() {
        return httpRes;
    }

    public void setHttpRes(HttpRes httpRes) {
        this.httpRes = httpRes;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public X509Certificate[] getCertificate() {
        return certificate;
    }

    public void setCertificate(X509Certificate[] certificate) {
        this.certificate = certificate;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }
}
