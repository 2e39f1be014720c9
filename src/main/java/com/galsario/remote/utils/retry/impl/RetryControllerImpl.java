/*
 * Drives retries on an Android Handler. retry checks the optional condition and then calls next.
 * next asks the policy for a delay, counts the attempt and posts the shared attempt Runnable,
 * which reports the attempt number to both listeners on the handler's thread. When the policy is
 * null, returns a negative delay or refuses another attempt, next tells the listeners the series
 * is over instead. Every scheduling and control call first removes the posted Runnable, so at most
 * one attempt is pending.
 */
package com.galsario.remote.utils.retry.impl;

import android.os.Handler;

import com.galsario.remote.websocket.service.RetryController;

import retry.RetryPolicy;
import retry.RetryResult;

/**
 * Posts each attempt on the handler after the policy's next delay; once the policy returns -1 or
 * has no attempt left, the series ends (onGiveUp / onFinish).
 */
public class RetryControllerImpl implements RetryController, retry.RetryController {
    private final Handler handler;
    private final RetryPolicy policy;
    private RetryCondition condition;
    private RetryListener retryListener;
    private Listener listener;
    private final Runnable attempt = new Runnable() {
        @Override
        public void run() {
            if (retryListener != null) {
                retryListener.onRetry(count);
            }
            if (listener != null) {
                listener.onRetry(count);
            }
        }
    };
    /**
     * The attempt number from policy.incrementAttempt, read later when the posted Runnable runs.
     */
    private long count;

    public RetryControllerImpl(Handler handler, RetryPolicy policy) {
        this.handler = handler;
        this.policy = policy;
    }

    @Override
    public void setRetryCondition(RetryCondition condition) {
        this.condition = condition;
    }

    @Override
    public void setRetryListener(RetryListener listener) {
        this.retryListener = listener;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void retry() {
        if (condition != null && !condition.shouldRetry()) {
            return;
        }
        next();
    }

    @Override
    public synchronized int next() {
        // Drops any pending attempt, so a new call replaces it instead of adding a second one.
        handler.removeCallbacks(attempt);
        final long delay = policy == null ? -1L : policy.getNextDelay();
        if (delay >= 0) {
            try {
                // The count goes up only after getNextDelay, so the delay is based on the attempts
                // already made. With RetryPolicyImpl, the first attempt therefore waits the
                // initial interval.
                count = policy.incrementAttempt();
                handler.postDelayed(attempt, delay);
                return RetryResult.SCHEDULED;
            } catch (IllegalStateException ignored) {
                // no attempt left
            }
        }
        // Reached both on -1 from the policy and on a refused incrementAttempt; both listeners are
        // told, each only if set.
        if (retryListener != null) {
            retryListener.onGiveUp();
        }
        if (listener != null) {
            listener.onFinish();
        }
        return RetryResult.FINISHED;
    }

    /** Keeps the policy as it is (a fresh policy begins with its first grades). */
    @Override
    public synchronized void start() {
        handler.removeCallbacks(attempt);
        // Clears only this count, while the policy keeps its own count and start time, unlike
        // reset.
        count = 0;
    }

    @Override
    public synchronized void reset() {
        handler.removeCallbacks(attempt);
        count = 0;
        if (policy != null) {
            policy.reset();
        }
    }

    @Override
    public void stop() {
        // Leaves count and policy untouched, so a later next continues the same series.
        handler.removeCallbacks(attempt);
    }
}
