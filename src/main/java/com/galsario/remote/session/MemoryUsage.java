/*
 * Measures this app's memory footprint as proportional set size (PSS) in kB, and compares it with
 * the device's total memory in kB. App PSS comes from Debug.getMemoryInfo, falling back to
 * ActivityManager for the current pid. Total memory comes from the MemTotal line of /proc/meminfo,
 * falling back to ActivityManager.MemoryInfo. Both failures are absorbed and become 0. The
 * percentage is only computed when the total is positive, so a total of 0 gives 0 percent instead
 * of a division error.
 */
package com.galsario.remote.session;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemoryUsage {
    private final static Logger logger = LoggerFactory.getLogger("ST-Session");

    private final Context context;

    public MemoryUsage(Context context) {
        this.context = context;
    }

    /**
     * Returns 0 when no info comes back or when any exception is thrown.
     */
    private long getProcessPss() {
        long pss = 0;

        try {
            final ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final android.os.Debug.MemoryInfo[] infos = activityManager.getProcessMemoryInfo(new int[]{
                    android.os.Process.myPid()
            });

            if (infos != null && infos.length > 0)
                pss = infos[0].getTotalPss();
        } catch (Exception e) {
        }

        return pss;
    }

    /**
     * The ActivityManager path is used only if this read throws.
     */
    private long getDebugPss() {
        try {
            final android.os.Debug.MemoryInfo info = new android.os.Debug.MemoryInfo();
            android.os.Debug.getMemoryInfo(info);

            return info.getTotalPss();
        } catch (Exception e) {
            return getProcessPss();
        }
    }

    private long readTotalSystemMemoryKb() {
        try {
            final Reader reader = new FileReader("/proc/meminfo");
            final BufferedReader br = new BufferedReader(reader, 1024);
            String line = null;

            // Scans line by line for MemTotal.
            while ((line = br.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // A line such as "MemTotal:  8000000 kB" splits on runs of whitespace into
                    // three items, and items[1] holds the kB count.
                    final String[] items = line.split("\\s+");
                    if (items.length >= 2) {
                        try {
                            final long total = Long.parseLong(items[1]);
                            br.close();
                            reader.close();
                            return total;
                        } catch (NumberFormatException e) {
                            // After a parse failure the loop keeps reading later lines.
                            logger.warn("MemoryUsageHelper NumberFormatException exception:\n", e);
                        }
                    }
                }
            }

            br.close();
            reader.close();
            // A readable file without a usable MemTotal line ends here with 0. The ActivityManager
            // fallback below runs only when reading throws IOException.
            return 0;
        } catch (IOException e) {
            logger.warn("MemoryUsageHelper getTotalSystemMemoryKb exception:\n", e);
        }

        // Backup method.
        try {
            final ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);

            // totalMem is in bytes, and dividing by 1024 gives kB so it matches the meminfo units.
            return memInfo.totalMem / 1024;
        } catch (Exception e) {
        }

        // No result.
        return 0;
    }

    public float getAppMemoryPercent() {
        try {
            final long totalMemInfo = getDebugPss();
            final long totalSystemMemInfo = readTotalSystemMemoryKb();

            // For example, a PSS of 200000 kB on a 4000000 kB device gives 5.0.
            return totalSystemMemInfo > 0 ? totalMemInfo * 100.0f / totalSystemMemInfo : 0;
        } catch (Exception e) {
            logger.warn("MemoryUsageHelper getAppMemoryUsagePercentage exception:\n", e);
            return 0;
        }
    }

    /**
     * Uses the same formula as getAppMemoryPercent but has no surrounding catch.
     */
    public MemorySnapshot snapshot() {
        long appPss = getDebugPss();
        long totalMemory = readTotalSystemMemoryKb();
        float percent = totalMemory > 0 ? appPss * 100.0f / totalMemory : 0;

        // This is a second, separate read from the one inside getDebugPss, so its figures can
        // differ slightly from appPss. Any exception it throws reaches the caller.
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);

        return new MemorySnapshot(appPss, totalMemory, percent, info);
    }

    /**
     * Holds sizes in kB. The Mb getters divide by 1024, so an appPss of 51200 becomes 50.0.
     */
    public static class MemorySnapshot {
        private final long appPss;
        private final long totalMemory;
        private final float percent;
        private final Debug.MemoryInfo memoryInfo;

        public MemorySnapshot(long appPss, long totalMemory, float percent, Debug.MemoryInfo memoryInfo) {
            this.appPss = appPss;
            this.totalMemory = totalMemory;
            this.percent = percent;
            this.memoryInfo = memoryInfo;
        }

        public long getAppPss() {
            return appPss;
        }

        public float getAppPssMb() {
            return appPss / 1024.0f;
        }

        public Debug.MemoryInfo getMemoryInfo() {
            return memoryInfo;
        }

        public float getPercent() {
            return percent;
        }

        public long getTotalMemory() {
            return totalMemory;
        }

        public float getTotalMemoryMb() {
            return totalMemory / 1024.0f;
        }
    }
}
