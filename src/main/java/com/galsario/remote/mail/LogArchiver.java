/*
 * Zips the plain files of a log directory into one archive inside a subdirectory named by
 * EMAIL_DIR_NAME, then reports the archive path through ArchiveCallback. The work is submitted to
 * ReceiverThreads from the constructor, so it starts as soon as the object exists. cancel stops
 * the submitted task and deletes the subdirectory.
 */
package com.galsario.remote.mail;

import com.galsario.remote.utils.FileUtils2;
import com.galsario.remote.utils.thread.ReceiverThreads;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogArchiver {
    private final Logger LOG = LoggerFactory.getLogger("ST-Utils");

    private final File logDir;
    private final String EMAIL_DIR_NAME = "email";
    private final String ZIP_NAME = "log.zip";

    private final ArchiveCallback callback;
    private final Future zipFuture;

    public interface ArchiveCallback {
        void onArchiveReady(String archivePath);
    }

    /**
     * Both fields are assigned before ZipTask is submitted because the task reads them.
     */
    public LogArchiver(File logDir, ArchiveCallback callback) {
        this.logDir = logDir;
        this.callback = callback;
        this.zipFuture = ReceiverThreads.submit(new ZipTask(), "CompressionTask");
    }

    private class ZipTask implements Runnable {
        @Override
        public void run() {
            File dir = null;
            if (logDir != null && logDir.exists()) {
                String outZipPath = logDir.getAbsolutePath() + File.separator + EMAIL_DIR_NAME + File.separator;
                // Removes any earlier output before a new archive is written. prepareDir then
                // recreates the directory only if logDir still has entries.
                FileUtils2.deleteDir(new File(outZipPath));
                dir = prepareDir(outZipPath);
            }

            String outZipPath = null;
            if (dir != null) {
                final List<File> logList = new ArrayList<>();
                final File[] files = logDir.listFiles();
                // A null from listFiles is treated as an empty listing. Subdirectories, including
                // the output directory itself, are skipped, so the archive holds only top-level
                // files.
                for (File f : files != null ? files : new File[]{}) {
                    if (!f.isDirectory()) {
                        logList.add(f);
                    }
                }
                if (logList.size() > 0) {
                    try {
                        outZipPath = dir.getAbsolutePath() + File.separator + ZIP_NAME;
                        FileUtils2.zip(logList, outZipPath);
                    } catch (Exception e) {
                        LOG.warn("Exception:\n", e);
                        outZipPath = null;
                    }
                }
            }

            // The callback is always called. It receives null when logDir is null or missing, is
            // empty, holds no plain files, or zipping fails.
            callback.onArchiveReady(outZipPath);
        }
    }

    /**
     * Returns null and creates nothing when logDir has no entries.
     */
    private File prepareDir(String dirName) {
        File dir = null;
        final File[] files = logDir.listFiles();
        if (logDir.exists() && files != null && files.length > 0) {
            dir = FileUtils2.createDir(dirName);
        }
        return dir;
    }

    public void cancel() {
        // cancel(true) may interrupt the running task; the output directory is then removed
        // whatever state the task reached.
        if (zipFuture != null)
            zipFuture.cancel(true);

        if (logDir != null && logDir.exists()) {
            String outZipPath = logDir.getAbsolutePath() + File.separator + EMAIL_DIR_NAME;
            FileUtils2.deleteDir(new File(outZipPath));
        }
    }
}
