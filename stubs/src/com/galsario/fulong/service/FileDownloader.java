// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.service;

import java.io.File;

/** Downloads a file and reports progress, completion or failure. */
public class FileDownloader {
    public static class DownloadInfo {
        private final String url;
        private final File file;

        public DownloadInfo(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public String getUrl() { return url; }
        public File getFile() { return file; }
    }

    public interface Listener {
        void onProgress(long total, long finished);

        void onComplete(DownloadInfo downloadInfo);

        /** Returns true when the failure was handled. */
        boolean onError(DownloadInfo downloadInfo, String error, Throwable throwable);
    }
}
