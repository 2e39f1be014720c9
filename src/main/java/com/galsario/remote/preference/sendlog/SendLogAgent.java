/*
 * Defines an upload of log files that is started once, reports a SendLogResult through a callback
 * and can be cancelled, with UploadState marking its progress.
 */
package com.galsario.remote.preference.sendlog;

import com.galsario.remote.utils.log.LogFileInfo;

public interface SendLogAgent {

    enum UploadState {
        ST_UNINIT,
        ST_STARTED,
        ST_COMPLETED
    }

    interface ResultCallback {
        void onResult(SendLogResult result);
    }


    void start(SendLogArgument args, ResultCallback callback);

    void startWithTask(LogFileInfo task, ResultCallback callback);

    void cancel();


}
