package com.galsario.remote;

import android.app.Activity;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * App-wide record of the user's last interaction and of when the user left the app (home key or
 * a switch to another app); an interaction clears the leave mark.
 */
public class IdleMonitor {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    private long lastInteraction = SystemClock.elapsedRealtime();
    private long leftAt;

    public synchronized void reset() {
        lastInteraction = SystemClock.elapsedRealtime();
        leftAt = 0;
    }

    public synchronized void onLeave(@NonNull Activity activity) {
        leftAt = SystemClock.elapsedRealtime();
        LOG.trace("user left from {}", activity.getClass().getSimpleName());
    }

    public synchronized boolean isInBackground() {
        return leftAt != 0;
    }

    /** Milliseconds since the last interaction. */
    public synchronized long getIdleTime() {
        return SystemClock.elapsedRealtime() - lastInteraction;
    }
}
