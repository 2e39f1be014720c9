package com.galsario.remote.servicedesk;

import androidx.annotation.Nullable;

/**
 * A service-desk request's state with its data: LOADING, SUCCESS, or ERROR with a message and the
 * error code the screens act on (see ServiceDeskViewModel CODE_*).
 */
public class LiveResource<T> {
    public enum Status {
        LOADING,
        SUCCESS,
        ERROR
    }

    public final Status status;
    @Nullable
    public final T data;
    @Nullable
    public final String message;
    public final int code;

    private LiveResource(Status status, @Nullable T data, @Nullable String message, int code) {
        this.status = status;
        this.data = data;
        this.message = message;
        this.code = code;
    }

    public static <T> LiveResource<T> loading(@Nullable T data) {
        return new LiveResource<>(Status.LOADING, data, null, 0);
    }

    public static <T> LiveResource<T> success(@Nullable T data) {
        return new LiveResource<>(Status.SUCCESS, data, null, 0);
    }

    public static <T> LiveResource<T> error(@Nullable String message, @Nullable T data, int code) {
        return new LiveResource<>(Status.ERROR, data, message, code);
    }

    @Override
    public String toString() {
        return "LiveResource{" + status + ", code=" + code + ", message='" + message + "'}";
    }
}
