/*
 * Wraps a connection step's payload with one of five statuses. Values are built only through the
 * static factories, since the constructor is private: started gives RUNNING, actionRequired gives
 * SUSPENDING, failed gives ERROR, finished gives SUCCESS and stopped gives CANCELLED.
 */
package com.galsario.remote.session.connector.mvvm.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One step of a connection as the screen sees it: running, waiting for the user (SUSPENDING),
 * failed (ERROR), done (SUCCESS) or cancelled.
 */
public class ConnectResource<T> {
    public enum Status {
        RUNNING,
        SUSPENDING,
        ERROR,
        SUCCESS,
        CANCELLED
    }

    /**
     * Every factory sets this to a constant, so it is never null; data may be null with any
     * status.
     */
    @NonNull
    public final Status status;
    @Nullable
    public final T data;

    private ConnectResource(@NonNull Status status, @Nullable T data) {
        this.status = status;
        this.data = data;
    }

    public static <T> ConnectResource<T> started(@Nullable T data) {
        return new ConnectResource<>(Status.RUNNING, data);
    }

    public static <T> ConnectResource<T> actionRequired(@Nullable T data) {
        return new ConnectResource<>(Status.SUSPENDING, data);
    }

    public static <T> ConnectResource<T> failed(@Nullable T data) {
        return new ConnectResource<>(Status.ERROR, data);
    }

    public static <T> ConnectResource<T> finished(@Nullable T data) {
        return new ConnectResource<>(Status.SUCCESS, data);
    }

    public static <T> ConnectResource<T> stopped(@Nullable T data) {
        return new ConnectResource<>(Status.CANCELLED, data);
    }

    @NonNull
    @Override
    public String toString() {
        // For logs; the second slot holds data's own toString, or "null" when there is no data.
        return "ConnectResource{" + status + ", " + data + '}';
    }
}
