/*
 * Forwards each NAL unit to the base stream and then sleeps until wall-clock time catches up with
 * the unit's microsecond timestamp, less an optional delay. The timing reference is set on the
 * first unit and again on every IDR slice. A listener is told each unit's offset and each sleep,
 * and the clock can be replaced in tests.
 */
package com.galsario.video.nal;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public class PacedNalHandler extends NalStream.NalStreamBase {
    public interface PacingListener {
        void onScheduled(long millis);
        void onSleep(long millis);
    }

    private final long delayNanos;
    private final Clock clock;
    /**
     * Timestamp minus clock at the anchor unit, in nanoseconds; 0 means no anchor has been set
     * yet.
     */
    private long baseTimeNanos;
    private PacingListener listener;

    @VisibleForTesting
    interface Clock {
        long nanoTime();
        void sleep(long millis) throws InterruptedException;
    }

    public PacedNalHandler(NalStream source) {
        this(source,0L);
    }

    public PacedNalHandler(NalStream source, long delayMillis) {
        this(source,delayMillis,systemClock);
    }

    @VisibleForTesting
    PacedNalHandler(NalStream source,long delayMillis,@NonNull Clock clock) {
        super(source);

        this.delayNanos=TimeUnit.MILLISECONDS.toNanos(delayMillis);
        this.clock=clock;
    }

    @Override
    public NalStream.NalResult paceNal(NalParser.NalUnit nal, ByteBuffer data, int length, int useThis) {
        NalStream.NalResult result=super.paceNal(nal, data, length, useThis);

        final long nowNanos=clock.nanoTime();
        // The reference is re-anchored at each IDR slice, so the offset for such a unit is 0 and
        // drift does not carry past a keyframe.
        if(0L==baseTimeNanos || NalParser.NalType.NAL_IDR_SLICE==nal.type) {
            baseTimeNanos=TimeUnit.MICROSECONDS.toNanos(nal.timestamp)-nowNanos;
        }

        // This is how far the unit's timestamp is ahead of elapsed time. For example, an anchor of
        // ts 1,000,000 µs at 5.000 s and a next unit of 1,040,000 µs arriving at 5.010 s gives 30
        // ms.
        final long scheduledAtNanos=TimeUnit.MICROSECONDS.toNanos(nal.timestamp)-nowNanos-baseTimeNanos;
        if(null!=listener) {
            listener.onScheduled(TimeUnit.NANOSECONDS.toMillis(scheduledAtNanos));
        }
        // The sleep is shortened by the delay. In the example above, a 50 ms delay means no sleep
        // at all.
        if(scheduledAtNanos-delayNanos>0L) {
            final long sleepMillis=TimeUnit.NANOSECONDS.toMillis(scheduledAtNanos-delayNanos);
            try {
                clock.sleep(sleepMillis);
            } catch(InterruptedException ie) {
                // The interrupt flag is restored, and the full planned sleepMillis is still
                // reported even if the sleep was cut short.
                Thread.currentThread().interrupt();
            }
            PacingListener listener=this.listener;
            if(null!=listener) {
                listener.onSleep(sleepMillis);
            }
        }

        return result;
    }

    public void setListener(PacingListener listener) {
        this.listener=listener;
    }

    /**
     * Default clock used by the public constructors.
     */
    private static final Clock systemClock=new Clock() {
        @Override public long nanoTime() {
            return System.nanoTime();
        }
        @Override public void sleep(long millis) throws InterruptedException {
            Thread.sleep(millis);
        }
    };
}
