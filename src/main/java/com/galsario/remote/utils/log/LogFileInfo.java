/*
 * Runs one log upload as an Observable task. start moves it from IDLE to RUNNING and hands upload
 * to a ReceiverThreads pool thread named UploadLog. upload gathers the plain, non-zip files of the
 * folder and zips them into a temp file inside that folder. It then sends the zip through
 * UploadLogApi and keeps the returned id, or sets an error code instead. In every case the temp
 * zip is deleted and the state becomes STOPPED, and only then do observers read the final logId
 * and errorCode.
 */
package com.galsario.remote.utils.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.UploadLogApi;
import com.galsario.remote.utils.FileUtils2;
import com.galsario.remote.utils.thread.ReceiverThreads;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One log upload: the files of the log folder are zipped and sent to the backend for the
 * context's session ({@link UploadLogApi#upload}); the backend answers with the log id. Observers are
 * told on each state change (IDLE, RUNNING, STOPPED); after STOPPED, {@link #isSucceeded()} says
 * how it ended.
 */
public class LogFileInfo extends Observable {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Log");

    public enum State { IDLE, RUNNING, STOPPED }

    /** Codes of failed uploads: nothing to send, no context, an I/O failure, the backend refused. */
    public static final int ERROR_NO_FILES = -1;
    public static final int ERROR_NO_SERVER = -2;
    public static final int ERROR_IO = -3;
    public static final int ERROR_REFUSED = -4;

    private final File logFolder;
    private final FulongContext context;
    private final UploadLogApi.UploadReason reason;
    private final boolean forced;
    /**
     * These are volatile because upload writes them on the pool thread while other threads read
     * them, and logId and errorCode are always written before STOPPED is set.
     */
    private volatile State state = State.IDLE;
    private volatile String logId;
    private volatile Integer errorCode;
    /**
     * Not set by the Builder; only code in this package fills it, through setOwner.
     */
    private String owner;

    private LogFileInfo(Builder b) {
        logFolder = b.logFolder;
        context = b.context;
        reason = b.reason;
        forced = b.forced;
    }

    public State getState() {
        return state;
    }

    public boolean isSucceeded() {
        // A STOPPED task with a null id failed, and getErrorCode gives the reason.
        return state == State.STOPPED && logId != null;
    }

    @Nullable
    public String getLogId() {
        return logId;
    }

    /** One of the ERROR_ codes; null while running or on success. */
    @Nullable
    public Integer getErrorCode() {
        return errorCode;
    }

    public String getOwner() {
        return owner;
    }

    void setOwner(String owner) {
        this.owner = owner;
    }

    /** Starts the upload in the background; a task runs once. */
    public synchronized void start() {
        // The state never returns to IDLE, so later calls do nothing; synchronized so two callers
        // cannot both pass this check.
        if (state != State.IDLE) {
            return;
        }
        setState(State.RUNNING);
        // Observers hear RUNNING on the caller's thread before the job is queued.
        ReceiverThreads.submit(this::upload, "UploadLog");
    }

    private void setState(State s) {
        state = s;
        // Without setChanged, Observable.notifyObservers does nothing.
        setChanged();
        notifyObservers(s);
    }

    private void upload() {
        File zip = null;
        try {
            List<File> files = new ArrayList<>();
            // listFiles gives null for a missing folder or one that is not a directory, and both
            // cases end as ERROR_NO_FILES.
            File[] all = logFolder != null ? logFolder.listFiles() : null;
            if (all != null) {
                for (File f : all) {
                    // Skips subfolders and .zip files, so a zip made in this folder is never
                    // packed into a later one.
                    if (f.isFile() && !f.getName().endsWith(".zip")) {
                        files.add(f);
                    }
                }
            }
            // An empty folder is reported ahead of a missing context.
            if (files.isEmpty()) {
                errorCode = ERROR_NO_FILES;
            } else if (context == null) {
                errorCode = ERROR_NO_SERVER;
            } else {
                // The temp zip is placed in the log folder itself, and its .zip ending keeps it
                // out of the file list.
                zip = File.createTempFile("logs", ".zip", logFolder);
                FileUtils2.zip(files, zip.getAbsolutePath());
                logId = UploadLogApi.upload(context, zip, reason, forced);
                // A null id returned by the API counts as a refusal.
                if (logId == null) {
                    errorCode = ERROR_REFUSED;
                }
            }
        } catch (Exception e) {
            // Any exception from creating, zipping or sending ends as ERROR_IO with logId left
            // null.
            LOG.warn("upload log failed: {}", e.toString());
            errorCode = ERROR_IO;
        } finally {
            if (zip != null) {
                zip.delete();
            }
            // STOPPED is set last, after the zip is removed, so observers see the final result.
            setState(State.STOPPED);
        }
    }

    public static class Builder {
        private File logFolder;
        private FulongContext context;
        private UploadLogApi.UploadReason reason = UploadLogApi.UploadReason.UPLOAD_RESON_USER;
        private boolean forced;

        public Builder setLogFolder(File logFolder) {
            this.logFolder = logFolder;
            return this;
        }

        public Builder setFulongContext(FulongContext context) {
            this.context = context;
            return this;
        }

        public Builder setReason(@NonNull UploadLogApi.UploadReason reason) {
            this.reason = reason;
            return this;
        }

        public Builder setForced(boolean forced) {
            this.forced = forced;
            return this;
        }

        public LogFileInfo build() {
            return new LogFileInfo(this);
        }
    }
}
