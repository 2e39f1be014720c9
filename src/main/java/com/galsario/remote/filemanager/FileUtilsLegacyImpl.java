/*
 * Implements FileUtils directly on java.io.File, with directory creation and deletion done by
 * FileUtils2. Only openFd catches anything, so other failures reach the caller.
 */
package com.galsario.remote.filemanager;

import android.os.ParcelFileDescriptor;

import com.galsario.remote.utils.FileUtils2;

import java.io.File;
import java.io.IOException;

/** FileUtils over plain file system paths. */
public class FileUtilsLegacyImpl implements FileUtils {
    @Override
    public int openFd(String path, String mode) {
        try {
            // parseMode turns "r", "w", "rw" or "wt" into open flags and throws
            // IllegalArgumentException for other modes; detachFd leaves the caller to close the
            // descriptor.
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode)).detachFd();
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public boolean exists(String path) {
        return new File(path).exists();
    }

    @Override
    public boolean isDirectory(String path) {
        return new File(path).isDirectory();
    }

    @Override
    public long length(String path) {
        return new File(path).length();
    }

    @Override
    public long lastModified(String path) {
        return new File(path).lastModified();
    }

    @Override
    public String[] list(String path) {
        // File.list gives null for a non-directory or an I/O error.
        return new File(path).list();
    }

    @Override
    public boolean mkdirs(String path) {
        return FileUtils2.createDir(path) != null;
    }

    @Override
    public boolean delete(String path) {
        return FileUtils2.deleteDir(new File(path));
    }

    @Override
    public boolean rename(String from, String to) {
        return new File(from).renameTo(new File(to));
    }
}
