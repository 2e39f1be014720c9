/*
 * Immutable result wrapper pairing a Status with optional data and an optional message. The
 * constructor is private, so instances come only from the static factories, one per status. Only
 * the success-with-message and error factories set a message. INIT and CANCEL have no is-helper,
 * so callers compare status directly.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Resource<T> {

    @NonNull
    public final Status status;

    @Nullable
    public final T data;

    @Nullable
    public final String message;

    private Resource(@NonNull Status status, @Nullable T data, @Nullable String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public boolean isLoading() {
        return Status.LOADING == status;
    }

    public boolean isError() {
        return Status.ERROR == status;
    }

    public boolean isSuccess() {
        return Status.SUCCESS == status;
    }

    public static <T> Resource<T> init() {
        return new Resource<>(Status.INIT, null, null);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    /**
     * The message comes first here, the reverse of error's argument order.
     */
    public static <T> Resource<T> successWithMessage(String message, @NonNull T data) {
        return new Resource<>(Status.SUCCESS, data, message);
    }

    /**
     * msg fills the message field, and the data may be kept alongside the error.
     */
    public static <T> Resource<T> error(String msg, @Nullable T data) {
        return new Resource<>(Status.ERROR, data, msg);
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(Status.LOADING, data, null);
    }

    public static <T> Resource<T> cancel(@Nullable T data) {
        return new Resource<>(Status.CANCEL, data, null);
    }

    @Override
    public String toString() {
        return "Resource{" +
                "status=" + status +
                ", data=" + data +
                ", message='" + message + '\'' +
                '}';
    }

    public enum Status {
        INIT,
        SUCCESS,
        ERROR,
        CANCEL,
        LOADING
    }
}
