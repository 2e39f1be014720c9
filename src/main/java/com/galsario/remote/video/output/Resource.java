/*
 * Immutable status value, with optional data, published to the UI by VideoPlayerViewModel.
 * Instances are made only through the four static factories, one per status, and each of them
 * leaves data null.
 */
package com.galsario.remote.video.output;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * State wrapper exposed by the {@link VideoPlayer}
 */
public class Resource<T> {

    @NonNull
    public final Status status;

    @Nullable
    public final T data;

    private Resource(@NonNull Status status, @Nullable T data) {
        this.status = status;
        this.data = data;
    }

    public static <T> Resource<T> closed() {
        return new Resource<T>(Status.CLOSED, null);
    }

    public static <T> Resource<T> init() {
        return new Resource<T>(Status.INIT, null);
    }

    public static <T> Resource<T> started() {
        return new Resource<T>(Status.STARTED, null);
    }

    public static <T> Resource<T> stopped() {
        return new Resource<T>(Status.STOPPED, null);
    }

    /**
     * Status of a resource that is provided to the UI.
     */
    public enum Status {INIT, STARTED, STOPPED, CLOSED}

    @Override
    public String toString() {
        return "Resource{" +
                "status=" + status +
                ", data=" + data +
                '}';
    }
}
