/*
 * Pairs a recording status with an optional payload for observers. The constructor is private, so
 * every instance comes from started, stopped or failed, each of which fixes the status.
 */
package com.galsario.remote.video.recorder.mvvm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * State of a recording as the screen observes it, with its result.
 */
public class RecorderLiveResult<T> {
    public enum Status {RUNNING, STOPPED, FAILED}

    @NonNull
    public final Status status;
    @Nullable
    public final T data;

    private RecorderLiveResult(@NonNull Status status, @Nullable T data) {
        this.status = status;
        this.data = data;
    }

    /**
     * Maps to RUNNING; there is no STARTED status. In all three factories, data may be null.
     */
    public static <T> RecorderLiveResult<T> started(@Nullable T data) {
        return new RecorderLiveResult<>(Status.RUNNING, data);
    }

    public static <T> RecorderLiveResult<T> stopped(@Nullable T data) {
        return new RecorderLiveResult<>(Status.STOPPED, data);
    }

    public static <T> RecorderLiveResult<T> failed(@Nullable T data) {
        return new RecorderLiveResult<>(Status.FAILED, data);
    }

    @Override
    public String toString() {
        return "RecorderLiveResult{status=" + status + ", data=" + data + '}';
    }
}
