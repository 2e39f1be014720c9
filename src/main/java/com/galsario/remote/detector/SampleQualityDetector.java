/*
 * Averages integer samples over a sliding window and reports the result to a QualityListener.
 * start() arms it, and samples arriving before periodMs has passed are ignored. Once the window
 * (default 10) is full, every further sample reports the window's average. stop() empties the
 * window, so a later start refills it from scratch.
 */
package com.galsario.remote.detector;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SampleQualityDetector implements QualityDetector, QualityCallbacks.SampleListener {
    private final Logger logger = LoggerFactory.getLogger("ST-Quality");

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = STATE_IDLE + 1;
    public static final int STATE_STOPPED = STATE_RUNNING + 1;

    private int state = STATE_IDLE;
    private final FixedSizeIntList samples;
    private long startTime;
    private long periodMs;
    private final TimeSource timeSource;
    private QualityListener listener;

    public SampleQualityDetector() {
        this(10);
    }

    public SampleQualityDetector(final int capacity) {
        this(capacity, TimeSource.SYSTEM);
    }

    @VisibleForTesting
    SampleQualityDetector(final int capacity, @NonNull TimeSource timeSource) {
        if (capacity <= 0) {
            throw new IllegalArgumentException("IllegalArgument \"period\" should larger than 0");
        }
        samples = new FixedSizeIntList(capacity);
        this.timeSource = timeSource;
        this.state = STATE_IDLE;
    }

    @Override
    public synchronized void start(QualityListener listener, long period) {
        logger.trace("+, {}", state);
        // A second start while running is ignored and keeps the first listener and period.
        if (state != STATE_IDLE && state != STATE_STOPPED) {
            return;
        }
        state = STATE_RUNNING;
        periodMs = period;
        startTime = timeSource.currentTimeMillis();
        this.listener = listener;
        logger.trace("-");
    }

    @Override
    public synchronized void startDefault(QualityListener listener) {
        // A period of 0 means no warm-up: every sample after start counts.
        this.start(listener, 0);
    }

    @Override
    public synchronized void onSample(final int sample) {
        if (state == STATE_RUNNING && timeSource.currentTimeMillis() - startTime >= periodMs) {
            samples.add(sample);
            // With capacity 10, the 10th sample gives the first report; the 11th drops the oldest
            // and reports again. The count passed on is the window size, including -1 entries that
            // average() skips.
            if (samples.isFull() && listener != null) {
                Integer value = samples.average();
                // Null when the whole window holds INVALID_VALUE, in which case nothing is
                // reported.
                if (value != null) {
                    listener.onQuality(value, samples.size());
                }
            }
        }
    }

    @VisibleForTesting
    public int getState() {
        return state;
    }

    @Override
    public synchronized void stop() {
        logger.trace("+, {}", state);
        if (state != STATE_RUNNING) {
            return;
        }
        samples.clear();
        periodMs = 0;
        state = STATE_STOPPED;
        logger.trace("-");
    }

}
