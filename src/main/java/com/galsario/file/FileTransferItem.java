/*
 * Wraps a transfer record and its path with a selection flag, and exposes status checks, sizes and
 * progress figures read from the record. getSpeed and getRemainingTime derive the rate and the
 * time left from the record's start time and sizes. compareTo orders items by total bytes, and
 * equals compares state, path and selection.
 */
package com.galsario.file;

import com.galsario.remote.session.filemanger.fileutils.FileInfo2;
import com.galsario.remote.session.filemanger.mvvm.model.TransferItem;

import java.io.Serializable;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTransferItem implements Serializable, Comparable<FileTransferItem> {
    private Logger logger = LoggerFactory.getLogger("ST-FileTransfer");
    public final TransferItem<FileInfo2> state;
    public final String path;
    private boolean selected;

    public FileTransferItem(String path, TransferItem<FileInfo2> state) {
        this.path = path;
        this.state = state;
    }

    public String getFileName() {
        return state.data.target.getFileName();
    }

    public boolean isSuccess() {
        return this.state.status == TransferItem.Status.SUCCESS;
    }

    public boolean isError() {
        return this.state.status == TransferItem.Status.ERROR;
    }

    public boolean isPaused() {
        return this.state.status == TransferItem.Status.PAUSE;
    }

    public boolean isInit() {
        return this.state.status == TransferItem.Status.INIT;
    }

    public boolean isStarted() {
        return this.state.status == TransferItem.Status.START;
    }

    public boolean isDirectory() {
        return this.state.data.type == 1;
    }

    /**
     * Directories take their name from the source side, and files take theirs from the target
     * side.
     */
    public String name() {
        if (isDirectory()) {
            return this.state.data.source.name;
        } else {
            return this.state.data.target.name;
        }
    }

    public float getSpeed() {
        // The speed is in bytes per millisecond since the start time.
        long timeElapsed = System.currentTimeMillis() - this.state.data.getStartTime();
        return (this.state.data.getCurrentSize() - this.state.data.getStartSize()) * 1f / timeElapsed;
    }

    public long getRemainingTime() {
        float speed = getSpeed();
        // A zero rate returns Integer.MAX_VALUE instead of dividing by zero.
        if (speed == 0) {
            return Integer.MAX_VALUE;
        }
        // return value unit is "second"
        float originRemain = (this.state.data.getTotalSize() - this.state.data.getCurrentSize()) / speed;
        // Dividing bytes by bytes per ms gives milliseconds, and dividing by 1000 gives seconds:
        // start 0, current 5000 and total 20000 after 1000 ms give a speed of 5, then 15000 / 5 =
        // 3000 ms, so the result is 3.
        return (int) ((long) originRemain / 1000);
    }

    public long getCompletedBytes() {
        return this.state.data.getCurrentSize();
    }

    public long getFileSize() {
        return this.state.data.source.size;
    }

    public long getTransferredBytes() {
        return this.state.data.getTransferredSize();
    }

    public long getTotalBytes() {
        return this.state.data.totalBytes;
    }

    public long getTimestamp() {
        return this.state.data.getStartTime();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(FileTransferItem o) {
        // The arguments are swapped, so larger totals sort first: an item of 500 bytes comes
        // before one of 200.
        return Long.compare(o.getTotalBytes(), this.getTotalBytes());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;
        FileTransferItem that = (FileTransferItem) o;
        // Selection is part of equality, so the same transfer selected and unselected compares
        // unequal and hashes differently.
        return selected == that.selected && Objects.equals(state, that.state) && Objects.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(selected, state, path);
    }
}
