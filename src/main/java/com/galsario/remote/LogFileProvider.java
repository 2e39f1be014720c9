package com.galsario.remote;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the log file path once and caches it, so setBaseName has no effect once getLogFile() has
 * returned a file.
 */
public class LogFileProvider {
    private String extension = "log";
    private String baseName = "galsario";
    private final Context context;
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");
    private File logFile;

    public LogFileProvider(Context context) {
        this.context = context;
    }

    @Nullable
    public File getLogFile() {
        if (logFile == null) {
            // Any exception leaves logFile null, so the next call tries again.
            try {
                // Use external storage for write-able log files
                final File externalStoragePublicDirectory = context.getExternalFilesDir(null);
                if (externalStoragePublicDirectory == null) {
                    return null;
                }

                File folder = new File(externalStoragePublicDirectory, "/log");
                //noinspection ResultOfMethodCallIgnored
                folder.mkdirs();

                // Locale.US keeps the name independent of the device locale; the defaults give
                // "galsario.log" in the "log" folder.
                final String fileName = String.format(Locale.US, "%s.%s", baseName, extension);

                logFile = new File(folder, fileName);
            } catch (Exception e) {
                // ok, we tried to be clever and get external storage, but couldn't.
                logger.warn("Failed to get external storage\n", e);
            }
        }
        return logFile;
    }

    public String getBaseName() {
        return baseName;
    }

    public LogFileProvider setBaseName(String baseName) {
        this.baseName = baseName;
        return this;
    }
}
