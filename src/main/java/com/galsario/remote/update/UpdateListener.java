package com.galsario.remote.update;

/**
 * Hears how an update download goes.
 */
public interface UpdateListener {
    void onDownloadProgress(String source, String destination, int totalSize, int newProgress);

    void onDownloadDone();
}
