package com.galsario.remote.serverlist;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * Delay before the next refresh: the interval counted from the last refresh, so returning to a
 * screen does not refresh again sooner than the interval.
 */
public class DelayPolicy {
    private final long intervalMs;
    private long lastRefreshed;

    public DelayPolicy(long interval, TimeUnit unit) {
        this.intervalMs = unit.toMillis(interval);
    }

    /** A refresh just finished. */
    public synchronized void reset() {
        lastRefreshed = SystemClock.elapsedRealtime();
    }

    /** Time of the last finished refresh (elapsed realtime, 0 for none). */
    public synchronized void markRefreshed(long elapsedRealtime) {
        lastRefreshed = elapsedRealtime;
    }

    public synchronized long nextDelay() {
        if (lastRefreshed <= 0) return 0;
        final long since = SystemClock.elapsedRealtime() - lastRefreshed;
        return Math.max(0, intervalMs - since);
    }

    /** An explicit request waits only its own delay. */
    public long delayFor(long delay, TimeUnit unit) {
        return Math.max(0, unit.toMillis(delay));
    }
}
