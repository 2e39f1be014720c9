package com.galsario.remote.websocket.service;

/**
 * Reconnect limits: at most maxRetries attempts, the delay doubling from initialDelay up to
 * maxDelay (milliseconds).
 */
public class RetryConfig {
    public final int maxRetries;
    public final long initialDelay;
    public final long maxDelay;

    public RetryConfig(int maxRetries, long initialDelay, long maxDelay) {
        this.maxRetries = maxRetries;
        this.initialDelay = initialDelay;
        this.maxDelay = maxDelay;
    }

    /** Delay before attempt n (1-based). */
    public long delayFor(long attempt) {
        long delay = initialDelay;
        for (long i = 1; i < attempt && delay < maxDelay; i++) {
            delay *= 2;
        }
        return Math.min(delay, maxDelay);
    }
}
