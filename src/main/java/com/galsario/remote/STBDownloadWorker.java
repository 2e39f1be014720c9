/*
 * WorkManager worker that streams one file from a configured URL into the app cache and reports
 * progress, completion or failure to a listener. Its listener, config and executor come from the
 * static initializer, which every constructor calls, or from the setters. Without a config it uses
 * DownloadConfig.stbClient(), and without a listener it downloads but reports nothing. It returns
 * success only after the whole body has been written.
 */
package com.galsario.remote;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.galsario.fulong.service.FileDownloader;
import com.galsario.fulong.service.TaskExecutor;
import com.galsario.remote.update.DownloadConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Downloads the STB client APK queued by StbFileDownloader and reports to its listener.
 */
public class STBDownloadWorker extends Worker {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");

    public interface Initializer {
        void init(STBDownloadWorker worker);
    }

    /** Set by StbFileDownloader before queueing; gives each new worker its listener and config. */
    public static volatile Initializer initializer;

    private FileDownloader.Listener listener;
    private DownloadConfig config;
    private TaskExecutor executor;

    public STBDownloadWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        // The static field is read once into a local, so another thread's change can't slip in
        // between the null check and the call.
        final Initializer init = initializer;
        if (init != null) init.init(this);
    }

    public void setCredentials(FileDownloader.Listener listener) {
        this.listener = listener;
    }

    public void setDownloadConfig(DownloadConfig config) {
        this.config = config;
    }

    public void setExecutor(TaskExecutor executor) {
        this.executor = executor;
    }

    /**
     * Listener calls go through the executor when one is set and otherwise run on the worker's own
     * thread; with no listener nothing runs.
     */
    private void deliver(Runnable r) {
        if (listener == null) return;
        if (executor != null) executor.execute(r);
        else r.run();
    }

    @NonNull
    @Override
    public Result doWork() {
        final DownloadConfig cfg = config != null ? config : DownloadConfig.stbClient();
        final File dir = new File(getApplicationContext().getCacheDir(), "stb");
        // The file lands at the cache directory's stb/ folder under the config's file name, and
        // FileOutputStream truncates any earlier copy.
        final File file = new File(dir, cfg.fileName);
        final FileDownloader.DownloadInfo info = new FileDownloader.DownloadInfo(cfg.url, file);
        HttpURLConnection conn = null;
        try {
            dir.mkdirs();
            conn = (HttpURLConnection) new URL(cfg.url).openConnection();
            // Connect within 10 s and wait at most 30 s per read; a timeout throws and ends in
            // onError.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // This is -1 when the server sends no length, which turns off progress reports.
            final long total = conn.getContentLengthLong();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                final byte[] buf = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    // Checked after each read: a stopped worker deletes the partial file and fails
                    // without calling the listener.
                    if (isStopped()) {
                        file.delete();
                        return Result.failure();
                    }
                    out.write(buf, 0, n);
                    done += n;
                    // Copied into an effectively final local for the lambda; e.g. a 20000-byte
                    // body read in full 8192-byte chunks reports 8192, 16384 and 20000 of 20000.
                    final long finished = done;
                    if (total > 0) deliver(() -> listener.onProgress(total, finished));
                }
            }
            // Completion is reported after try-with-resources has closed both streams, so the file
            // is complete when the listener sees it.
            deliver(() -> listener.onComplete(info));
            return Result.success();
        } catch (Exception e) {
            LOG.error("STB download failed: {}", e.getMessage());
            // Any failure, including an HTTP status of 400 or more that makes getInputStream
            // throw, reaches onError with the exception's message.
            deliver(() -> listener.onError(info, e.getMessage(), e));
            return Result.failure();
        } finally {
            // disconnect runs on every path, including the stopped one.
            if (conn != null) conn.disconnect();
        }
    }
}
