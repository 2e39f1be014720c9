/*
 * Maps an int policy code to a newly built RetryPolicy on each call. Four codes use
 * RetryPolicyImpl's builder with different timeout, interval, elapsed-time and retry limits, and
 * RANGE uses GradedRetryPolicy with millisecond ranges. PolicyDef has source retention, so nothing
 * checks the int at run time.
 */
package com.galsario.remote.session.builder;

import com.galsario.remote.service.GradedRetryPolicy;
import com.galsario.remote.utils.retry.impl.RetryPolicyImpl;
import retry.RetryPolicy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

public class RetryPolicies {
    @Retention(RetentionPolicy.SOURCE)
    public @interface PolicyDef {}

    public static final int INVALID = -1;
    public static final int MEDIUM  = 1;
    public static final int SHORT   = 2;
    public static final int SLOW    = 3;
    public static final int RANGE   = 4;
    public static final int STANDARD   = 5;

    /**
     * INVALID and any unlisted code, such as 0 or 6, return null, so callers must handle a missing
     * policy.
     */
    public static RetryPolicy createPolicy(@PolicyDef final int Def) {
        switch (Def) {
            case STANDARD:
                return createStandardPolicy();
            case RANGE:
                return createRangePolicy();
            case SHORT:
                return createShortPolicy();
            case SLOW:
                return createSlowPolicy();
            case MEDIUM:

                return createMediumPolicy();

            case INVALID:
            default:
                return null;
        }
    }

    /**
     * Durations go through TimeUnit and are narrowed to int; the largest here, 2 minutes, is
     * 120000 ms.
     */
    private static RetryPolicy createStandardPolicy() {

        return new RetryPolicyImpl.RetryPolicyBuilder()

                .setTimeoutMs((int) TimeUnit.SECONDS.toMillis(5))
                .setInitialIntervalMs((int) TimeUnit.SECONDS.toMillis(2))
                .setMaxIntervalMs((int) TimeUnit.SECONDS.toMillis(10))
                .setMaxElapsedMs((int) TimeUnit.MINUTES.toMillis(2))
                .setMaxRetries(10)
                .build();
    }

    /**
     * Adds two primary and two secondary ranges as millisecond pairs: 5–20 s and 10–30 s, then
     * 60–120 s and 120–240 s. The base delay 2 is passed as a bare number, not converted through
     * TimeUnit.
     */
    private static RetryPolicy createRangePolicy() {

        return new GradedRetryPolicy.Builder()
                .addPrimary(TimeUnit.SECONDS.toMillis(5), TimeUnit.SECONDS.toMillis(20))
                .addPrimary(TimeUnit.SECONDS.toMillis(10), TimeUnit.SECONDS.toMillis(30))
                .addSecondary(TimeUnit.SECONDS.toMillis(60), TimeUnit.SECONDS.toMillis(120))
                .addSecondary(TimeUnit.SECONDS.toMillis(120), TimeUnit.SECONDS.toMillis(240))
                .setBaseDelay(2)
                .build();
    }
    /**
     * Same limits as the standard policy except a 4 s timeout and a 4 s maximum interval.
     */
    private static RetryPolicy createShortPolicy() {

        return new RetryPolicyImpl.RetryPolicyBuilder()

                .setTimeoutMs((int) TimeUnit.SECONDS.toMillis(4))
                .setInitialIntervalMs((int) TimeUnit.SECONDS.toMillis(2))
                .setMaxIntervalMs((int) TimeUnit.SECONDS.toMillis(4))
                .setMaxElapsedMs((int) TimeUnit.MINUTES.toMillis(2))
                .setMaxRetries(10)
                .build();
    }

    /**
     * 30 s timeout, 8 s initial and 15 s maximum interval, 10 minutes elapsed (600000 ms, still
     * within int) and 120 retries.
     */
    private static RetryPolicy createSlowPolicy() {

        return new RetryPolicyImpl.RetryPolicyBuilder()

                .setTimeoutMs((int) TimeUnit.SECONDS.toMillis(30))
                .setInitialIntervalMs((int) TimeUnit.SECONDS.toMillis(8))
                .setMaxIntervalMs((int) TimeUnit.SECONDS.toMillis(15))
                .setMaxElapsedMs((int) TimeUnit.MINUTES.toMillis(10))
                .setMaxRetries(120)
                .build();
    }
    /**
     * Same intervals as the slow policy, with a 16 s timeout and the 2-minute, 10-retry limits.
     */
    private static RetryPolicy createMediumPolicy() {

        return new RetryPolicyImpl.RetryPolicyBuilder()

                .setTimeoutMs((int) TimeUnit.SECONDS.toMillis(16))
                .setInitialIntervalMs((int) TimeUnit.SECONDS.toMillis(8))
                .setMaxIntervalMs((int) TimeUnit.SECONDS.toMillis(15))
                .setMaxElapsedMs((int) TimeUnit.MINUTES.toMillis(2))
                .setMaxRetries(10)
                .build();
    }
}
