/*
 * Counts the frames and bytes passed to onFrame, after handing each one to the wrapped callback,
 * and folds them into running per-window averages. A window rolls on the first frame that arrives
 * more than one second after the window started. A log line with the averages is written at most
 * once per report interval. onEnd clears every counter so the next stream starts fresh.
 */
package com.galsario.media.video;

import androidx.annotation.VisibleForTesting;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrameRateStats extends VideoEncoder.ForwardingCallback {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    private static final int DEFAULT_REPORT_INTERVAL_SECONDS = 10;

    private long bytesInWindow;
    private long framesInWindow;
    private long smoothedBytes;
    private long smoothedFps;
    private long windowStartMillis;
    private long lastReportMillis;
    /**
     * Held in milliseconds, converted from seconds; a value of zero logs on every window roll.
     */
    private long reportIntervalMillis;

    public FrameRateStats(VideoEncoder.OutputCallback cb) {
        this(cb, DEFAULT_REPORT_INTERVAL_SECONDS);
    }

    public FrameRateStats setReportInterval(int seconds) {
        this.reportIntervalMillis = TimeUnit.SECONDS.toMillis(seconds);
        return this;
    }

    public FrameRateStats(VideoEncoder.OutputCallback cb, int reportInterval) {
        super(cb);
        LOG.trace("cb:{} interval:{}", cb, reportInterval);

        setReportInterval(reportInterval);
    }

    @Override
    public void onEnd() {
        super.onEnd();

        this.bytesInWindow = 0;
        this.smoothedBytes = 0;

        this.framesInWindow = 0;
        this.smoothedFps = 0;

        this.windowStartMillis = 0;
        this.lastReportMillis = 0;
    }

    @Override
    public void onFrame(final ByteBuffer frame, long ts, boolean keyFrame) {
        super.onFrame(frame, ts, keyFrame);

        int numBytes = 0;

        if (frame != null) {
            numBytes = frame.remaining();
        }

        final long nowMillis = System.currentTimeMillis();

        // The first frame after construction or onEnd always rolls the window, since the start is
        // zero, and it reports zero averages because lastReportMillis is also zero.
        if (windowStartMillis + TimeUnit.SECONDS.toMillis(1) < nowMillis) {
            windowStartMillis = nowMillis;

            // Each roll averages the old value with the latest window, truncating: a smoothed 30
            // and a window of 25 give 27. A zero average restarts from the raw count.
            smoothedFps = (smoothedFps != 0) ? (smoothedFps + framesInWindow) / 2 : framesInWindow;
            smoothedBytes = (smoothedBytes != 0) ? (smoothedBytes + bytesInWindow) / 2 : bytesInWindow;

            this.framesInWindow = 0;
            this.bytesInWindow = 0;

            if (lastReportMillis + reportIntervalMillis < nowMillis) {
                lastReportMillis = nowMillis;

                // Mbps treats the smoothed byte count times eight as bits over 2^20, so 262144
                // bytes prints as 2.000.
                LOG.info("OutputId 0x{} - {} FPS {} Mbps",
                        Integer.toHexString(hashCode()),
                        smoothedFps,
                        String.format(Locale.US, "%.3f", ((float) smoothedBytes * 8) / (1024 * 1024)));
            }
        }

        // Counted after the roll check, so the frame that triggers a roll opens the new window.
        ++this.framesInWindow;
        this.bytesInWindow += numBytes;
    }

    @VisibleForTesting
    public long getSmoothedBytes() {
        return smoothedBytes;
    }

    @VisibleForTesting
    public long getFps() {
        return smoothedFps;
    }
}
