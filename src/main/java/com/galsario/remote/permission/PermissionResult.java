package com.galsario.remote.permission;

/**
 * The outcome of a runtime permission request, carrying the request's data.
 */
public class PermissionResult<T> {
    public enum Status {GRANTED, DENY, DENY_NEVER_ASK}

    public final Status status;
    public final T data;

    public PermissionResult(Status status, T data) {
        this.status = status;
        this.data = data;
    }

    @Override
    public String toString() {
        return "PermissionResult{status=" + status + ", data=" + data + "}";
    }
}
