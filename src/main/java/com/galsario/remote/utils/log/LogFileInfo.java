package com.galsario.remote.utils.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.UploadLogApi;
import com.galsario.remote.utils.FileUtils2;
import com.galsario.remote.utils.thread.ReceiverThreads;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One log upload: the files of the log folder are zipped and posted to the account's log server
 * ({@link FulongContext#getLogServerUrl()}); the server answers with the log id. Observers are
 * told on each state change (IDLE, RUNNING, STOPPED); after STOPPED, {@link #isSucceeded()} says
 * how it ended.
 */
public class LogFileInfo extends Observable {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Log");

    public enum State { IDLE, RUNNING, STOPPED }

    /** Codes of uploads that failed before the server answered. */
    public static final int ERROR_NO_FILES = -1;
    public static final int ERROR_NO_SERVER = -2;
    public static final int ERROR_IO = -3;

    private final File logFolder;
    private final FulongContext context;
    private final UploadLogApi.UploadReason reason;
    private final boolean forced;
    private volatile State state = State.IDLE;
    private volatile String logId;
    private volatile Integer errorCode;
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
        return state == State.STOPPED && logId != null;
    }

    @Nullable
    public String getLogId() {
        return logId;
    }

    /** The server's HTTP status or one of the ERROR_ codes; null while running or on success. */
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
        if (state != State.IDLE) {
            return;
        }
        setState(State.RUNNING);
        ReceiverThreads.submit(this::upload, "UploadLog");
    }

    private void setState(State s) {
        state = s;
        setChanged();
        notifyObservers(s);
    }

    private void upload() {
        File zip = null;
        try {
            List<File> files = new ArrayList<>();
            File[] all = logFolder != null ? logFolder.listFiles() : null;
            if (all != null) {
                for (File f : all) {
                    if (f.isFile() && !f.getName().endsWith(".zip")) {
                        files.add(f);
                    }
                }
            }
            URL server = context != null ? context.getLogServerUrl() : null;
            if (files.isEmpty()) {
                errorCode = ERROR_NO_FILES;
            } else if (server == null) {
                errorCode = ERROR_NO_SERVER;
            } else {
                zip = File.createTempFile("logs", ".zip", logFolder);
                FileUtils2.zip(files, zip.getAbsolutePath());
                post(server, zip);
            }
        } catch (Exception e) {
            LOG.warn("upload log failed: {}", e.toString());
            errorCode = ERROR_IO;
        } finally {
            if (zip != null) {
                zip.delete();
            }
            setState(State.STOPPED);
        }
    }

    private void post(URL server, File zip) throws Exception {
        URL url = new URL(server, "logs?reason=" + reason + "&forced=" + forced);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/zip");
        if (context.getAccountId() != null) {
            conn.setRequestProperty("X-Account", context.getAccountId());
        }
        try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(zip)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        int status = conn.getResponseCode();
        if (status / 100 == 2) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
            }
            String id = body.toString(StandardCharsets.UTF_8.name()).trim();
            if (id.isEmpty()) {
                errorCode = status;
            } else {
                logId = id;
            }
        } else {
            errorCode = status;
        }
        conn.disconnect();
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
