/*
 * Carries a task's outcome: SUCCESS with data, or ERROR with a code and either a ConnectTask or a
 * certificate chain. The constructor is private, so results come only from the three factories,
 * each of which fills a fixed set of fields and leaves the rest null.
 */
package com.galsario.remote;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import com.galsario.fulong.task.ConnectTask;

import java.security.cert.X509Certificate;

public class TaskResult<T> {
    @NonNull
    public final ResultStatus status;
    @Nullable
    public final T data;
    @Nullable
    public final ConnectTask error;
    @Nullable
    public final Integer code;
    @Nullable
    public final X509Certificate[] certificates;

    private TaskResult(@NonNull ResultStatus status, @Nullable T data, @Nullable ConnectTask error, @Nullable Integer code, @Nullable X509Certificate[] certificates) {
        this.status = status;
        this.data = data;
        this.error = error;
        this.code = code;
        this.certificates = certificates;
    }

    /**
     * The error factories return the raw TaskResult type, so callers can assign the result to any
     * TaskResult<T>, with an unchecked warning.
     */
    public static TaskResult certificateError(int code, @Nullable X509Certificate[] cert) {
        return new TaskResult(ResultStatus.ERROR, null, null, code, cert);
    }
    
    public static TaskResult taskError(@Nullable ConnectTask error, int code) {
        return new TaskResult(ResultStatus.ERROR, null, error, code, null);
    }

    public static <T> TaskResult<T> success(@NonNull T data) {
        return new TaskResult<T>(ResultStatus.SUCCESS, data, null, null, null);
    }

    public enum ResultStatus {
        SUCCESS, ERROR
    }
}
