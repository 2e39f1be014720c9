package com.galsario.remote.websocket.service;

/**
 * Schedules reconnect attempts with back-off until a limit.
 */
public interface RetryController {
    interface RetryCondition {
        boolean shouldRetry();
    }

    interface RetryListener {
        void onRetry(long retryCount);

        void onGiveUp();
    }

    void setRetryCondition(RetryCondition condition);

    void setRetryListener(RetryListener listener);

    /** Schedules the next attempt, or gives up when the limit is reached. */
    void retry();

    /** Starts counting again from the first attempt. */
    void reset();

    /** Cancels a scheduled attempt. */
    void stop();
}
