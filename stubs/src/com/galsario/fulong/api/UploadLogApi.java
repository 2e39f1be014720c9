// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.api;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** The log-upload call; its reason tells the backend who asked for the logs. */
public interface UploadLogApi {
    enum UploadReason { UPLOAD_RESON_USER, UPLOAD_RESON_BACKEND }

    /** Sends a zipped log folder to the backend for the context's session: the log id it keeps the logs under, or null when it refuses them. */
    static String upload(FulongContext context, File zip, UploadReason reason, boolean forced) throws IOException {
        return LocalCloud.get().uploadLog(context.getAuth().getToken(), Files.readAllBytes(zip.toPath()), reason.name());
    }
}
