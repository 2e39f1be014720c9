/*
 * Exercises the retry policies built by RetryPolicies.createPolicy. getNextDelay gives the wait
 * before the next try, or -1 once the policy gives up; incrementAttempt counts a try, and reset
 * starts over. STANDARD is checked by attempt count and by elapsed time, RANGE by the bounds of
 * its random delays.
 */
package com.galsario.remote.session.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retry.RetryPolicy;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the classes alone, without the app's start
public class RetryPoliciesTest {

    @Test
    public void standardBacksOffToItsCapAndStopsAfterTenRetries() {
        RetryPolicy policy = RetryPolicies.createPolicy(RetryPolicies.STANDARD);
        // Doubling from 2000 ms, capped at 10000: 2000, 4000, 8000, then 10000 twice.
        long[] expected = {2000, 4000, 8000, 10000, 10000};
        for (long delay : expected) {
            assertEquals(delay, policy.getNextDelay());
            policy.incrementAttempt();
        }
        for (int i = 5; i < 10; i++) {
            policy.incrementAttempt();
        }
        // After ten increments in all, the policy gives up.
        assertEquals(-1, policy.getNextDelay());
        policy.reset();
        assertEquals(2000, policy.getNextDelay());
    }

    @Test
    public void standardGivesUpAfterTwoMinutes() {
        RetryPolicy policy = RetryPolicies.createPolicy(RetryPolicies.STANDARD);
        assertEquals(2000, policy.getNextDelay());
        // Moves the Robolectric clock 121 s on, just over two minutes, with no attempt counted, so
        // the time limit alone ends the policy.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 121_000);
        assertEquals(-1, policy.getNextDelay());
    }

    @Test
    public void rangeDrawsFromPrimaryGradesThenSecondaryAfterReset() {
        RetryPolicy policy = RetryPolicies.createPolicy(RetryPolicies.RANGE);
        long first = policy.getNextDelay();
        assertTrue(first >= 5000 && first <= 20000);
        policy.incrementAttempt();
        long second = policy.getNextDelay();
        assertTrue(second >= 10000 && second <= 30000);
        policy.incrementAttempt();
        assertEquals(-1, policy.getNextDelay()); // base delay 2 = two retries
        policy.reset();
        long secondary = policy.getNextDelay();
        // After reset the delay comes from the secondary band, 60 to 120 s, not from the first
        // grade again.
        assertTrue(secondary >= 60000 && secondary <= 120000);
    }
}
