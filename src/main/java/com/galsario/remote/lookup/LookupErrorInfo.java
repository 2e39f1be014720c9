/*
 * Describes a failed lookup by combining the service's result code and message, the HTTP status
 * and message, an optional exception and any server certificates. getCode and getMessage pick the
 * most relevant of these.
 */
package com.galsario.remote.lookup;

import java.security.cert.X509Certificate;

public class LookupErrorInfo {

    public final int resultCode;
    public final String message;
    public final int httpCode;
    public final String httpMessage;
    public final Throwable cause;
    public final X509Certificate[] certificates;

    private LookupErrorInfo(LookupErrorInfoBuilder builder) {
        resultCode = builder.resultCode;
        message = builder.message;
        httpCode = builder.httpCode;
        httpMessage = builder.httpMessage;
        cause = builder.cause;
        certificates = builder.certificates;
    }

    /**
     * Any HTTP status other than 200 wins: setHttp(404, ...) with setResult(7, ...) gives 404,
     * while setHttp(200, ...) gives 7. Without setHttp the status stays 0, so 0 is returned.
     */
    public int getCode() {
        return httpCode != 200 ? httpCode : resultCode;
    }

    /**
     * An exception's message takes priority. Otherwise the same 200 rule as getCode chooses
     * between the HTTP message and the result message.
     */
    public String getMessage() {
        if (cause != null) {
            return cause.getMessage();
        } else {
            return httpCode != 200 ? httpMessage : message;
        }
    }

    public static class LookupErrorInfoBuilder {
        private int resultCode;
        private String message;
        private int httpCode;
        private String httpMessage;
        private Throwable cause;
        private X509Certificate[] certificates;

        public LookupErrorInfoBuilder setResult(int resultCode, String message) {
            this.resultCode = resultCode;
            this.message = message;
            return this;
        }

        public LookupErrorInfoBuilder setHttp(int httpCode, String httpMessage) {
            this.httpCode = httpCode;
            this.httpMessage = httpMessage;
            return this;
        }

        public LookupErrorInfoBuilder setCause(Throwable cause) {
            this.cause = cause;
            return this;
        }

        public LookupErrorInfoBuilder setCertificates(X509Certificate[] certificates) {
            this.certificates = certificates;
            return this;
        }

        public LookupErrorInfo build() {
            return new LookupErrorInfo(this);
        }
    }

    @Override
    public String toString() {
        // cause and certificates are left out.
        return "LookupErrorInfo{" +
                "resultCode=" + resultCode +
                ", msg='" + message + '\'' +
                ", httpCode=" + httpCode +
                ", httpMsg='" + httpMessage + '\'' +
                '}';
    }
}
