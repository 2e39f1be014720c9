/*
 * Outcome of a remote call, held in final fields: a status, an integer code, and a payload or
 * error details. The private constructor leaves the static factories as the only way to build one.
 * The error factories never set data, while the success factories take non-null data and may still
 * attach an ErrorInfo.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.cert.X509Certificate;
import java.util.List;

public class ApiResult<T> {
    @NonNull
    public final Status status;
    @Nullable
    public final T data;
    @Nullable
    public final ErrorInfo error;
    public final int code;

    private ApiResult(@NonNull Status status, int code, @Nullable T data, @Nullable ErrorInfo error) {
        this.status = status;
        this.code = code;
        this.data = data;
        this.error = error;
    }

    /**
     * Returns a raw ApiResult, so it can be assigned to an ApiResult of any type argument, with an
     * unchecked warning.
     */
    public static ApiResult errorWithCode(int code, @Nullable ErrorInfo info) {
        return new ApiResult(Status.ERROR, code, null, info);
    }

    /**
     * Same as errorWithCode, with the code fixed at 0.
     */
    public static ApiResult errorWith(@Nullable ErrorInfo info) {
        return new ApiResult(Status.ERROR, 0, null, info);
    }

    public static <T> ApiResult<T> success(int code, @NonNull T data) {
        return new ApiResult<>(Status.SUCCESS, code, data, null);
    }

    public static <T> ApiResult<T> successWithError(int code, @NonNull T data, @Nullable ErrorInfo info) {
        return new ApiResult<>(Status.SUCCESS, code, data, info);
    }

    public enum Status {SUCCESS, ERROR}

    public static class ErrorInfo {
        @Nullable
        public String message;
        public int kind;
        @Nullable
        public List<String> details;
        @Nullable
        public X509Certificate[] certificates;
        public int attempts;
    }
}
