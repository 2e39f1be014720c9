package com.galsario.remote.utils.log;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.UploadLogApi;

import java.io.File;

/** Uploads a log folder to the account's log server. */
public interface LogFileUploader {
    LogFileInfo upload(File logFolder, FulongContext context, UploadLogApi.UploadReason reason, boolean forced);
}
