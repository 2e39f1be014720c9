// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.service;

/** Downloads an update APK. */
public class ApkDownloader extends FileDownloader {
    public interface DownloadListener {
        void onDownloadProgress(long size, long downloaded);

        void onDownloadComplete(DownloadInfo downloadInfo);

        /** Returns true when the failure was handled. */
        boolean onDownloadFailed(DownloadInfo info, String error, Throwable certThrowable);
    }
}
