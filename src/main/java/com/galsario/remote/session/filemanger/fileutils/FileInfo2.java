package com.galsario.remote.session.filemanger.fileutils;

import java.io.Serializable;

/**
 * One transfer: source and target entries (one local, one remote), the remote folder it touches
 * (file), its direction and byte counters.
 */
public class FileInfo2 implements Serializable {
    public static final int DOWNLOAD = 0;
    public static final int UPLOAD = 1;

    public final FileInfo source;
    public final FileInfo target;
    /** The remote folder the transfer reads from or writes into. */
    public final FileInfo file;
    /** 1 when the transferred entry is a directory, 0 for a file. */
    public final int type;
    public final int direction;
    /** 0: local entry is a plain file path, 1: a SAF document. */
    public final int storageType;
    public final String fileUri;
    public final String contentUri;
    public long totalBytes;
    public int errorCode;
    public String errorMessage;
    private long startTime;
    private long startSize;
    private long currentSize;
    private long totalSize;

    public FileInfo2(FileInfo source, FileInfo target, int direction, char separator) {
        this.source = source;
        this.target = target;
        this.direction = direction;
        this.type = source.isDirectory ? 1 : 0;
        FileInfo remote = direction == UPLOAD ? target : source;
        FileInfo local = direction == UPLOAD ? source : target;
        String path = remote.path == null ? "" : remote.path;
        int cut = path.lastIndexOf(separator);
        this.file = new FileInfo.Builder().setDirectory(true).setType(remote.type)
                .setPath(cut > 0 ? path.substring(0, cut) : cut == 0 ? path.substring(0, 1) : path).build();
        this.storageType = local.saf ? 1 : 0;
        this.fileUri = local.path;
        this.contentUri = local.path;
        this.totalSize = source.size;
        this.totalBytes = source.size;
        this.startTime = System.currentTimeMillis();
    }

    public void start() {
        startTime = System.currentTimeMillis();
        startSize = currentSize;
    }

    public void setProgress(long current, long total) {
        currentSize = current;
        if (total > 0) {
            totalSize = total;
            totalBytes = total;
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStartSize() {
        return startSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getTransferredSize() {
        return currentSize - startSize;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getFileName() {
        return target.name;
    }
}
