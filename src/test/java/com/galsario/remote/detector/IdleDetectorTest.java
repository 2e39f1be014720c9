/*
 * Checks IdleDetector's state machine on the main looper, whose clock Robolectric advances with
 * idleFor. start takes an active timeout and an idle timeout in milliseconds, notifyActivity
 * returns the detector to ACTIVE, and stop leaves it ACTIVE. A listener set with setListener is
 * told of each move to IDLE.
 */
package com.galsario.remote.detector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The idle lock that BaseActivity runs: ACTIVE, IDLE after the active timeout, TIMEOUT after the idle one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the classes alone, without the app's start
public class IdleDetectorTest {

    @Test
    public void movesToIdleThenTimeoutAndActivityResets() {
        IdleDetector detector = new IdleDetector();
        detector.start(1000, 2000);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        // At 999 ms the 1000 ms active timeout has not fired yet; one more millisecond reaches it
        // exactly.
        looper.idleFor(Duration.ofMillis(999));
        assertEquals(ActivityDetector.ActivityState.ACTIVE, detector.getState());
        looper.idleFor(Duration.ofMillis(1));
        assertEquals(ActivityDetector.ActivityState.IDLE, detector.getState());

        // Activity while IDLE returns the state to ACTIVE at once.
        detector.notifyActivity();
        assertEquals(ActivityDetector.ActivityState.ACTIVE, detector.getState());

        // The activity restarted the timing: 1000 ms to reach IDLE plus 2000 ms more to reach
        // TIMEOUT, 3000 ms in all.
        looper.idleFor(Duration.ofMillis(3000));
        assertEquals(ActivityDetector.ActivityState.TIMEOUT, detector.getState());

        // stop leaves the detector ACTIVE rather than in the last state it reached.
        detector.stop();
        assertEquals(ActivityDetector.ActivityState.ACTIVE, detector.getState());
    }

    @Test
    public void zeroIdleTimeoutNeverTimesOut() {
        IdleDetector detector = new IdleDetector();
        // With an idle timeout of 0, the detector stays IDLE even after ten minutes.
        detector.start(1000, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(ActivityDetector.ActivityState.IDLE, detector.getState());
    }

    @Test
    public void activityAfterIdleOrTimeoutReturnsToActive() {
        // A one-element array, so the anonymous listener can increment a count the test then
        // reads.
        int[] idles = {0};
        IdleDetector detector = new IdleDetector().setListener(new ActivityDetector.ActivityListener() {
            @Override public void onActive() { }
            @Override public void onIdle() { idles[0]++; }
            @Override public void onTimeout() { }
        });
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        // After 1000 ms the state is IDLE, and the activity then restarts the active timeout.
        detector.start(1000, -1); // as BaseActivity starts it: no timeout after IDLE
        looper.idleFor(Duration.ofMillis(1000));
        detector.notifyActivity();
        assertEquals(ActivityDetector.ActivityState.ACTIVE, detector.getState());
        looper.idleFor(Duration.ofMillis(1000));
        // onIdle is called twice: once after the first 1000 ms and once after the 1000 ms
        // following the activity.
        assertEquals(2, idles[0]); // the second idle period is reported too

        // Calling start again on the same detector applies the new timeouts, and 3000 ms reaches
        // TIMEOUT.
        detector.start(1000, 2000);
        looper.idleFor(Duration.ofMillis(3000));
        assertEquals(ActivityDetector.ActivityState.TIMEOUT, detector.getState());
        // Activity moves the detector from TIMEOUT straight back to ACTIVE.
        detector.notifyActivity();
        assertEquals(ActivityDetector.ActivityState.ACTIVE, detector.getState());
    }
}
