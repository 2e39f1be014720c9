package com.galsario.remote.utils.log;

import android.os.Handler;
import android.os.Looper;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.UploadLogApi;

import java.io.File;

/**
 * Starts uploads from the given looper's thread. Messages sent to the uploader's handler go to
 * the callback (its owner's upload requests).
 */
public class LooperLogFileUploader implements LogFileUploader {
    private final Handler handler;

    public LooperLogFileUploader(Looper looper, Handler.Callback callback) {
        this.handler = new Handler(looper, callback);
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public LogFileInfo upload(File logFolder, FulongContext context, UploadLogApi.UploadReason reason, boolean forced) {
        final LogFileInfo task = new LogFileInfo.Builder()
                .setLogFolder(logFolder)
                .setFulongContext(context)
                .setReason(reason)
                .setForced(forced)
                .build();
        handler.post(task::start);
        return task;
    }
}
