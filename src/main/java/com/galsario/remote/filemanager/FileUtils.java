package com.galsario.remote.filemanager;

import androidx.annotation.Keep;

/**
 * The file operations the engine asks the app for while it transfers files: plain paths and
 * content URIs alike. The engine reaches them through {@link Client}.
 */
public interface FileUtils {
    /** A detached file descriptor opened with mode ("r", "w", "rw", "wt"), or -1. */
    int openFd(String path, String mode);
    boolean exists(String path);
    boolean isDirectory(String path);
    long length(String path);
    long lastModified(String path);
    /** Names of the directory's entries, or null when it is no directory. */
    String[] list(String path);
    boolean mkdirs(String path);
    boolean delete(String path);
    boolean rename(String from, String to);

    /** The side the engine calls. */
    @Keep
    interface Client {
        int openFd(String path, String mode);
        boolean exists(String path);
        boolean isDirectory(String path);
        long length(String path);
        long lastModified(String path);
        String[] list(String path);
        boolean mkdirs(String path);
        boolean delete(String path);
        boolean rename(String from, String to);
    }
}
