/*
 * Estimates this process's CPU use by sampling its user and system tick counters from
 * /proc/self/stat and dividing the tick delta by the elapsed wall time. getCpuUsage keeps the
 * previous sample in three fields, so the first call only records a baseline and returns 0. The
 * tick rate is read once when the class loads, with 100 per second as the fallback.
 */
package com.galsario.remote.session;

import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.FileReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CpuUsageMonitor {
    private static final Logger logger = LoggerFactory.getLogger("ST-Session");

    private static final long clockTicksPerSecond = readClockTicks();

    private long lastUserTicks = 0L;
    private long lastSystemTicks = 0L;
    private long lastSampleTime = 0L;

    private static long readClockTicks() {
        try (BufferedReader clkTcks = new BufferedReader(new FileReader("/proc/self/auxv"))) {
            String line;

            while ((line = clkTcks.readLine()) != null) {
                // The value field is parsed as hexadecimal; a matching line without a second field
                // is skipped and the loop continues.
                if (line.contains("AT_CLKTCK")) {
                    String[] fields = line.split("\\s+");

                    if (fields.length >= 2) {
                        return Long.parseLong(fields[1], 16);
                    }
                }
            }
        } catch (Exception ex) {
            logger.warn("CpuUsageUtil getHz exception:\n", ex);
        }
        return 100L;
    }

    private static long[] readProcStat() {
        try (BufferedReader procReader = new BufferedReader(new FileReader("/proc/self/stat"))) {
            String statsText = procReader.readLine();
            // Missing, short or unreadable stat lines yield zero ticks rather than an exception.
            if (statsText == null)
                return new long[]{0, 0};

            String[] fields = statsText.split("\\s+");
            // field 14: utime, field 15: stime
            final int length = fields.length;
            if (length < 15)
                return new long[]{0, 0};

            long utime = Long.parseLong(fields[13]); // 14th field
            long stime = Long.parseLong(fields[14]); // 15th field
            return new long[]{utime, stime};
        } catch (Exception ex) {
            logger.warn("CpuUsageUtil readProcStat exception:\n", ex);
            return new long[]{0, 0};
        }
    }

    public synchronized float getCpuUsage() {
        long[] currentTicks = readProcStat();
        long now = SystemClock.elapsedRealtimeNanos();

        if (lastSampleTime > 0L) {
            long diffTicks = (currentTicks[0] - lastUserTicks) + (currentTicks[1] - lastSystemTicks);
            long diffNanos = now - lastSampleTime;

            // Example: 50 ticks at 100 per second over 1,000,000,000 ns gives 50 * 1e9 / 100 =
            // 500,000,000, then divided by 1e9 gives 0.5; the long division by clockTicksPerSecond
            // happens before the float conversion.
            float cpuUsage = diffTicks * 1_000_000_000L / clockTicksPerSecond * 1.0f / diffNanos;
            lastUserTicks = currentTicks[0];
            lastSystemTicks = currentTicks[1];
            lastSampleTime = now;
            // The result is clamped to the range 0 to 100, so a negative tick delta reads as 0.
            return Math.max(0f, Math.min(cpuUsage, 100f));
        }

        lastUserTicks = currentTicks[0];
        lastSystemTicks = currentTicks[1];
        lastSampleTime = now;
        return 0f;
    }
}
