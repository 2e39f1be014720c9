/*
 * Collects benchmark samples and turns them into periodic heartbeat reports. Each onBenchmark adds
 * one ping, fps and bps value to three lists sized periodSeconds. When the lists fill, the
 * averages go to the usage tracker and the listener, and the lists start again empty. onStopped
 * sends whatever was gathered, using the real elapsed seconds since the last report.
 */
package com.galsario.remote.detector;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.session.TrackingReporter;
import com.galsario.remote.tracking.SessionHeartbeatEntry;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BenchmarkHeartbeat extends BenchmarkProvider.EmptyBenchmarkListener {
    private final Logger logger = LoggerFactory.getLogger("ST-Heartbeat");

    /**
     * 300 samples, which matches five minutes when samples arrive once per second.
     */
    private static final int DEFAULT_PERIOD_SECONDS = (int) TimeUnit.MINUTES.toSeconds(5); //5 minutes

    private final int periodSeconds;
    private final FixedSizeIntList pingSamples;
    private final FixedSizeNumberList<Float> fpsSamples;
    private final FixedSizeNumberList<Float> bpsSamples;
    private final TimeSource timeSource;
    /**
     * Time of the previous report; onStopped uses it to compute the length of a partial period.
     */
    private long lastTickMs;

    private HeartbeatCallbacks.HeartbeatListener listener;
    private SessionHeartbeatEntry usageTracker;

    public BenchmarkHeartbeat() {
        this(DEFAULT_PERIOD_SECONDS);
    }

    public BenchmarkHeartbeat(int periodSeconds) {
        this(periodSeconds, TimeSource.SYSTEM);
    }

    @VisibleForTesting
    BenchmarkHeartbeat(int periodSeconds, @NonNull TimeSource timeSource) {
        if (periodSeconds <= 0) {
            throw new IllegalArgumentException("IllegalArgument \"period\" should larger than 0");
        }
        pingSamples = new FixedSizeIntList(periodSeconds);
        fpsSamples = new FixedSizeNumberList<>(periodSeconds);
        bpsSamples = new FixedSizeNumberList<>(periodSeconds);
        this.periodSeconds = periodSeconds;
        this.timeSource = timeSource;
        this.lastTickMs = timeSource.currentTimeMillis();
    }

    /**
     * Averages are taken before the lists are cleared. An empty list yields null, so a report with
     * no samples since the last one sends null averages.
     */
    private void reportHeartbeat(final int periodSeconds) {
        lastTickMs = timeSource.currentTimeMillis();
        final Integer averagePing = pingSamples.average();
        final Float averageFps = fpsSamples.average();
        Float averageBps = bpsSamples.average();
        // For example, an average of 2,500,000 bps is reported as 2500.0 kbps.
        if (averageBps != null) {
            // 1 kbps = 1000 bps
            // unit: bps -> kbps
            averageBps = averageBps / 1000;
        }
        pingSamples.clear();
        fpsSamples.clear();
        bpsSamples.clear();

        if (usageTracker != null) {
            usageTracker.setDuration(periodSeconds)
                    .setAveragePing(averagePing)
                    .setAverageBps(averageBps)
                    .setAverageFps(averageFps);
            // Only a NullPointerException from reporting is caught and logged; the listener below
            // is still called.
            try {
                TrackingReporter.report(usageTracker);
            } catch (NullPointerException e) {
                logger.warn("doSessionHeartbeatTracking tracking exception:", e);
            }
        }
        if (listener != null) {
            listener.onHeartbeat(periodSeconds, averagePing, averageFps, averageBps);
        }
    }

    public BenchmarkHeartbeat setListener(HeartbeatCallbacks.HeartbeatListener listener) {
        this.listener = listener;
        return this;
    }

    public BenchmarkHeartbeat setUsageTracker(SessionHeartbeatEntry tracker) {
        this.usageTracker = tracker;
        return this;
    }

    @Override
    public void onStopped() {
        // Milliseconds since the last report, truncated to whole seconds: 90,500 ms becomes 90.
        int duration = (int) (timeSource.currentTimeMillis() - lastTickMs);
        final int periodSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(duration);
        reportHeartbeat(periodSeconds);
    }

    @Override
    public void onBenchmark(BenchmarkBean benchmark) {
        if (benchmark == null) {
            return;
        }

        pingSamples.add(benchmark.ping.value);
        fpsSamples.add((float) benchmark.fps.value);
        // Video and audio bitrates are added together into one bps sample.
        bpsSamples.add((float) benchmark.bps.value + benchmark.audioBps.value);

        // Each call adds one entry to all three lists, so they fill together; the ping list serves
        // as the trigger.
        if (pingSamples.isFull()) {
            reportHeartbeat(periodSeconds);
        }
    }
}
