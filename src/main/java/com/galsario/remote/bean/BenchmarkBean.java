package com.galsario.remote.bean;

import androidx.annotation.NonNull;

/** A session's link statistics as the native client reports them (filled by JNILib2.getBenchmark). */
public class BenchmarkBean {
    /** Current, minimum, average and maximum of one measure. */
    public static class Stat {
        public int value;
        public int min;
        public int avg;
        public int max;

        @NonNull
        @Override
        public String toString() {
            return value + "(" + min + "<" + avg + ">" + max + ")";
        }
    }

    public final Stat fps = new Stat();
    /** Video bits per second. */
    public final Stat bps = new Stat();
    public final Stat audioBps = new Stat();
    public final Stat rtt = new Stat();
    public final Stat ping = new Stat();
    /** Estimated bandwidth in kbit/s. */
    public int m_bandwidth;

    @NonNull
    @Override
    public String toString() {
        return "Benchmark{fps=" + fps + ", bps=" + bps + ", audioBps=" + audioBps + ", rtt=" + rtt + ", ping=" + ping
                + ", bw=" + m_bandwidth + "}";
    }
}
