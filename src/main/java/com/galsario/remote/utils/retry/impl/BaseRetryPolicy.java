package com.galsario.remote.utils.retry.impl;

import retry.RetryPolicy;

/** Counts attempts up to a maximum; subclasses choose the delays. */
public abstract class BaseRetryPolicy implements RetryPolicy {
    private final long maxRetries;
    private long retryCount;

    protected BaseRetryPolicy(long maxRetries) {
        this.maxRetries = maxRetries;
    }

    /** The delay before the next attempt, or -1 to stop. */
    public abstract long nextDelay();

    @Override
    public long getNextDelay() {
        return nextDelay();
    }

    @Override
    public long incrementAttempt() throws IllegalStateException {
        if (retryCount >= maxRetries) {
            throw new IllegalStateException("Had reach the Maximum number of retries");
        }
        return ++retryCount;
    }

    @Override
    public void reset() {
        retryCount = 0;
    }

    public long getRetryCount() {
        return retryCount;
    }

    public long getMaxRetries() {
        return maxRetries;
    }
}
