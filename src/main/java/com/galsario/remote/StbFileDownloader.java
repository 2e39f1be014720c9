/*
 * Schedules a one-time WorkManager job running STBDownloadWorker, tagged so stop() can cancel all
 * such jobs, and hands the worker this object's credentials, download config and thread pool
 * through a static initializer set in start().
 */
package com.galsario.remote;

import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StbFileDownloader {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");

    private static final String WORK_TAG = "download_stb_file";

    private Context context;
    com.galsario.fulong.service.FileDownloader.Listener credentials;
    private com.galsario.remote.update.DownloadConfig downloadConfig;
    ExecutorService executor = Executors.newCachedThreadPool();

    public StbFileDownloader(Context context) {
        this.context = context;
    }

    public void stop() {
        try {
            WorkManager.getInstance(context).cancelAllWorkByTag(WORK_TAG);
        } catch (Exception e) {
            // Exceptions from WorkManager, such as when it has not been initialized, are logged
            // here instead of thrown.
            LOG.error("internal stop error", e);
        }
    }

    public void start() {
        LOG.info("");
        StbFileDownloader self = this;
        // The initializer is static, so each start() replaces one set by any earlier downloader,
        // and its lambda reads credentials and downloadConfig when invoked rather than when
        // start() runs.
        STBDownloadWorker.initializer = w -> {
            w.setCredentials(self.credentials);
            w.setDownloadConfig(self.downloadConfig);
            w.setExecutor(new DownloadExecutorCallback(self));
        };
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(STBDownloadWorker.class)
                .addTag(WORK_TAG)
                .build();

        WorkManager.getInstance(context).enqueue(request);
    }

    public void setCredentials(com.galsario.fulong.service.FileDownloader.Listener credentials) {
        this.credentials = credentials;
    }
}
