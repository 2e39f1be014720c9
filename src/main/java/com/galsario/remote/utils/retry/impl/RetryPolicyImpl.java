/*
 * Computes each delay from the attempt count that BaseRetryPolicy keeps. The elapsed-time window
 * opens on the first nextDelay call after construction or reset.
 */
package com.galsario.remote.utils.retry.impl;

import android.os.SystemClock;

/**
 * Exponential backoff: the first retry waits the initial interval, each later one twice the
 * previous, capped at the maximum interval. Gives up (-1) after maxRetries attempts or once
 * maxElapsed ms have passed since the first delay was asked for.
 */
public class RetryPolicyImpl extends BaseRetryPolicy {
    private final int timeoutMs;
    private final int initialIntervalMs;
    private final int maxIntervalMs;
    private final int maxElapsedMs;
    /**
     * -1 means the window has not opened yet.
     */
    private long startTime = -1L;

    private RetryPolicyImpl(RetryPolicyBuilder b) {
        super(b.maxRetries);
        this.timeoutMs = b.timeoutMs;
        this.initialIntervalMs = b.initialIntervalMs;
        this.maxIntervalMs = b.maxIntervalMs;
        this.maxElapsedMs = b.maxElapsedMs;
    }

    /** How long one attempt may take. */
    public int getTimeoutMs() {
        return timeoutMs;
    }

    @Override
    public long nextDelay() {
        long now = SystemClock.elapsedRealtime();
        if (startTime < 0) {
            startTime = now;
        }
        // Example with maxRetries 3: once three attempts have been counted, this returns -1. Time
        // is measured on elapsedRealtime, which keeps running through deep sleep.
        if (getRetryCount() >= getMaxRetries() || now - startTime > maxElapsedMs) {
            return -1L;
        }
        long delay = initialIntervalMs;
        // Doubles once per attempt already made, stopping as soon as the maximum is reached, which
        // also keeps the long from overflowing. With initial 500 and max 4000, counts 0 through 3
        // give 500, 1000, 2000 and 4000, and count 4 or more stays at 4000.
        for (long i = 0; i < getRetryCount() && delay < maxIntervalMs; i++) {
            delay *= 2;
        }
        // Catches a doubling that jumps past the cap, for example initial 3000 and max 4000 at
        // count 1 gives 6000, returned as 4000.
        return Math.min(delay, maxIntervalMs);
    }

    @Override
    public void reset() {
        super.reset();
        // Reopens the elapsed window along with the attempt count.
        startTime = -1L;
    }

    public static class RetryPolicyBuilder {
        private int timeoutMs;
        private int initialIntervalMs;
        private int maxIntervalMs;
        /**
         * Left unset, these two defaults make time and count limits practically unlimited. The
         * interval defaults of 0 give zero delays.
         */
        private int maxElapsedMs = Integer.MAX_VALUE;
        private int maxRetries = Integer.MAX_VALUE;

        public RetryPolicyBuilder setTimeoutMs(int timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        public RetryPolicyBuilder setInitialIntervalMs(int initialIntervalMs) {
            this.initialIntervalMs = initialIntervalMs;
            return this;
        }

        public RetryPolicyBuilder setMaxIntervalMs(int maxIntervalMs) {
            this.maxIntervalMs = maxIntervalMs;
            return this;
        }

        public RetryPolicyBuilder setMaxElapsedMs(int maxElapsedMs) {
            this.maxElapsedMs = maxElapsedMs;
            return this;
        }

        public RetryPolicyBuilder setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public RetryPolicyImpl build() {
            return new RetryPolicyImpl(this);
        }
    }
}
