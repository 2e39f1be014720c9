// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.api;

/** The log-upload call; its reason tells the backend who asked for the logs. */
public interface UploadLogApi {
    enum UploadReason { UPLOAD_RESON_USER, UPLOAD_RESON_BACKEND }
}
