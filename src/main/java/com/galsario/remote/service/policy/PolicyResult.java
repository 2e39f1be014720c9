/*
 * Carries a policy fetch outcome through three factories. success stores the data with a null
 * message and state 0, while warning and error keep a message, optional data and the fetch state.
 * WARNING counts as neither succeeded nor failed, so callers must check both predicates to tell it
 * apart.
 */
package com.galsario.remote.service.policy;

import androidx.annotation.Nullable;

/**
 * Outcome of one policy fetch: SUCCESS with the policy, or WARNING/ERROR with a message and the
 * fetch state. tag names the request it answers.
 */
public class PolicyResult<T> {
    public enum Status {
        SUCCESS,
        WARNING,
        ERROR
    }

    public final Status status;
    @Nullable
    public final T data;
    @Nullable
    public final String message;
    public final int state;
    /**
     * Not final and set by no factory, so it is assigned after construction.
     */
    @Nullable
    public String tag;

    private PolicyResult(Status status, @Nullable T data, @Nullable String message, int state) {
        this.status = status;
        this.data = data;
        this.message = message;
        this.state = state;
    }

    public static <T> PolicyResult<T> success(@Nullable T data) {
        return new PolicyResult<>(Status.SUCCESS, data, null, 0);
    }

    public static <T> PolicyResult<T> warning(@Nullable String message, @Nullable T data, int state) {
        return new PolicyResult<>(Status.WARNING, data, message, state);
    }

    public static <T> PolicyResult<T> error(@Nullable String message, @Nullable T data, int state) {
        return new PolicyResult<>(Status.ERROR, data, message, state);
    }

    public boolean isSucceeded() {
        return status == Status.SUCCESS;
    }

    public boolean isFailed() {
        return status == Status.ERROR;
    }
}
