/*
 * Adapter the engine calls: each of the nine methods forwards to the wrapped FileUtils. Any
 * exception is logged and turned into the method's failure value (-1 for openFd, false for the
 * boolean checks, 0 for sizes and times, null for list), so none is thrown back to the caller.
 */
package com.galsario.remote.filemanager;

import androidx.annotation.Keep;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What the engine holds for a session: each call goes to the app's FileUtils, and an exception is
 * logged and answered with the failure value, so none reaches native code.
 */
@Keep
public class FileUtilsJni implements FileUtils.Client {
    private final Logger logger = LoggerFactory.getLogger("ST-FileManager");
    private final FileUtils fileUtils;

    public FileUtilsJni(FileUtils fileUtils) {
        this.fileUtils = fileUtils;
    }

    @Override
    public int openFd(String path, String mode) {
        try {
            return fileUtils.openFd(path, mode);
        } catch (Exception e) {
            // SLF4J fills the placeholders with path and mode. Because the last argument is a
            // Throwable beyond them, it is logged with its stack trace.
            logger.warn("openFd {} {}:\n", path, mode, e);
            return -1;
        }
    }

    @Override
    public boolean exists(String path) {
        try {
            return fileUtils.exists(path);
        } catch (Exception e) {
            logger.warn("exists {}:\n", path, e);
            return false;
        }
    }

    @Override
    public boolean isDirectory(String path) {
        try {
            return fileUtils.isDirectory(path);
        } catch (Exception e) {
            logger.warn("isDirectory {}:\n", path, e);
            return false;
        }
    }

    @Override
    public long length(String path) {
        try {
            return fileUtils.length(path);
        } catch (Exception e) {
            logger.warn("length {}:\n", path, e);
            // 0 also stands for an empty file, so a caller cannot tell a failure from a size of
            // zero.
            return 0L;
        }
    }

    @Override
    public long lastModified(String path) {
        try {
            return fileUtils.lastModified(path);
        } catch (Exception e) {
            logger.warn("lastModified {}:\n", path, e);
            // As with length, a caller cannot tell this 0 from a real time value of 0.
            return 0L;
        }
    }

    @Override
    public String[] list(String path) {
        try {
            return fileUtils.list(path);
        } catch (Exception e) {
            logger.warn("list {}:\n", path, e);
            // Null here matches what list returns for a path that is no directory.
            return null;
        }
    }

    @Override
    public boolean mkdirs(String path) {
        try {
            return fileUtils.mkdirs(path);
        } catch (Exception e) {
            logger.warn("mkdirs {}:\n", path, e);
            return false;
        }
    }

    @Override
    public boolean delete(String path) {
        try {
            return fileUtils.delete(path);
        } catch (Exception e) {
            logger.warn("delete {}:\n", path, e);
            return false;
        }
    }

    @Override
    public boolean rename(String from, String to) {
        try {
            return fileUtils.rename(from, to);
        } catch (Exception e) {
            logger.warn("rename {} {}:\n", from, to, e);
            return false;
        }
    }
}
