package refresh;

import android.os.SystemClock;

/**
 * Says whether a list is due for reloading: before the first successful load, and again once
 * {@link #DEFAULT_INTERVAL_MS} has passed since the last one.
 */
public class RefreshGate {
    public static final long DEFAULT_INTERVAL_MS = 60_000L;

    private final long intervalMs;
    private long lastRefreshed = -1L;

    public RefreshGate() {
        this(DEFAULT_INTERVAL_MS);
    }

    public RefreshGate(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    public synchronized boolean shouldRefresh() {
        return lastRefreshed < 0 || SystemClock.elapsedRealtime() - lastRefreshed >= intervalMs;
    }

    public synchronized void markRefreshed() {
        lastRefreshed = SystemClock.elapsedRealtime();
    }
}
