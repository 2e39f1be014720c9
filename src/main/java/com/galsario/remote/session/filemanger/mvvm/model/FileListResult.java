package com.galsario.remote.session.filemanger.mvvm.model;

import com.galsario.remote.session.filemanger.fileutils.FileInfo;

import java.util.List;

/**
 * A listing of one folder, or of the roots (loading true: drives and links, nothing to upload
 * into).
 */
public class FileListResult {
    public final String path;
    public final List<FileInfo> files;
    public final boolean loading;
    public final int errorCode;

    public FileListResult(String path, List<FileInfo> files, boolean loading, int errorCode) {
        this.path = path;
        this.files = files;
        this.loading = loading;
        this.errorCode = errorCode;
    }
}
