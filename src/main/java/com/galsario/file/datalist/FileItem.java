package com.galsario.file.datalist;

import com.galsario.remote.session.filemanger.fileutils.FileInfo;

/**
 * A row of the remote file list: the entry and whether it is checked.
 */
public class FileItem {
    private final FileInfo fileInfo;
    private boolean checked;

    public FileItem(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public boolean isDirectory() {
        return fileInfo.isDirectory;
    }

    /** Hidden entries are drawn with the faded icons. */
    public boolean useCustomIcon() {
        return fileInfo.hidden;
    }

    public boolean isSelectable() {
        return !fileInfo.isParent;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
