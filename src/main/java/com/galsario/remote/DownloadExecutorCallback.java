/*
 * Lets a TaskExecutor user run tasks on a StbFileDownloader's thread pool; the downloader's
 * executor field is read on every call, so reassigning it redirects later tasks.
 */
package com.galsario.remote;

import com.galsario.fulong.service.TaskExecutor;

class DownloadExecutorCallback implements TaskExecutor {
    final StbFileDownloader downloader;

    DownloadExecutorCallback(StbFileDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void execute(Runnable command) {
        downloader.executor.execute(command);
    }
}
