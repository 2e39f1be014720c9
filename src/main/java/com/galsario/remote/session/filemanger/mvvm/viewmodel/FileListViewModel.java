/*
 * Wraps one TransferModel for a transfer list screen: the LiveData getters hand out the model's
 * transfer map and current transfer state, and each command passes a job name or file pair to the
 * model unchanged. The startTime given at construction goes along with every listener change, both
 * when a listener is set and when release clears it.
 */
package com.galsario.remote.session.filemanger.mvvm.viewmodel;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.galsario.remote.service.TransferListener;
import com.galsario.remote.session.filemanger.fileutils.FileInfo;
import com.galsario.remote.session.filemanger.fileutils.FileInfo2;
import com.galsario.remote.session.filemanger.mvvm.model.TransferItem;
import com.galsario.remote.session.filemanger.mvvm.model.TransferModel;

import java.util.Map;

/**
 * The transfers of a file session, keyed by job name.
 */
public class FileListViewModel {
    /**
     * Passed with each setListener call, so setting and clearing the listener use the same value.
     */
    private final long startTime;
    private final TransferModel model;

    public FileListViewModel(long startTime, TransferModel model) {
        this.startTime = startTime;
        this.model = model;
    }

    public LiveData<Map<String, TransferItem<FileInfo2>>> get() {
        return model.getTransferMap();
    }

    public LiveData<FileInfo2> getTransferStateLiveData() {
        return model.getTransferState();
    }

    public void setTransferListener(@Nullable TransferListener listener) {
        model.setListener(startTime, listener);
    }

    public void init() {
        model.republish();
    }

    /**
     * Argument order differs from uploadFile: here the local file is the target and the remote
     * file is the source.
     */
    public void downloadFile(FileInfo localTarget, FileInfo remoteSource) {
        model.download(localTarget, remoteSource);
    }

    public void uploadFile(FileInfo localSource, FileInfo remoteTarget) {
        model.upload(localSource, remoteTarget);
    }

    public void pauseTransfer(String job) {
        model.pause(job);
    }

    public void resumeTransfer(String job) {
        model.resume(job);
    }

    public void retryTransfer(String job) {
        model.retry(job);
    }

    public void cancelTransfer(String job) {
        model.cancel(job);
    }

    public void removeTransfer(String job) {
        model.remove(job);
    }

    /**
     * Cancels all transfers first and then clears the listener with the same startTime, so release
     * stops the model's work for this screen, not just its observers.
     */
    public void release() {
        model.cancelAll();
        model.setListener(startTime, null);
    }
}
