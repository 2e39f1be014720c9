/*
 * Receives every event of the native file client. Listing, icon, operation and command-status
 * events go straight on to the FileModel. Transfer events update a map keyed by job name, which is
 * the local path for a download and the remote path for an upload, and that same key is sent to
 * the client so its events can be matched back. Each change posts a copy of the map, the changed
 * transfer if there is one, and per-direction totals for the listener. Methods that touch the map
 * lock this instance, directly or through put and update.
 */
package com.galsario.remote.session.filemanger.mvvm.model;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.service.TransferListener;
import com.galsario.remote.session.filemanger.fileutils.FileInfo;
import com.galsario.remote.session.filemanger.fileutils.FileInfo2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The sink of the native file client: keeps the transfers of one session by job name, and passes
 * listing and operation results on to the FileModel.
 */
public class TransferModel implements FileClient.FileEventListener {
    private final Logger log = LoggerFactory.getLogger("ST-FileTransfer");

    private final FileModel fileModel;
    private final FileClient.FileCommands client;
    private final String serverId;
    private final Map<String, TransferItem<FileInfo2>> transfers = new LinkedHashMap<>();
    private final MutableLiveData<Map<String, TransferItem<FileInfo2>>> transferMap = new MutableLiveData<>();
    private final MutableLiveData<FileInfo2> transferState = new MutableLiveData<>();
    private TransferListener listener;
    private long id;

    public TransferModel(FileModel fileModel, FileClient.FileCommands client, String serverId, @Nullable Object config, @Nullable Object reserved) {
        this.fileModel = fileModel;
        this.client = client;
        this.serverId = serverId;
    }

    public void setListener(long id, @Nullable TransferListener listener) {
        this.id = id;
        this.listener = listener;
    }

    public LiveData<Map<String, TransferItem<FileInfo2>>> getTransferMap() {
        return transferMap;
    }

    public LiveData<FileInfo2> getTransferState() {
        return transferState;
    }

    public void download(FileInfo localTarget, FileInfo remoteSource) {
        // The remote entry becomes the FileInfo2 source, and the separator for its folder is taken
        // from the remote path.
        FileInfo2 info = new FileInfo2(remoteSource, localTarget, FileInfo2.DOWNLOAD, FileModel.separatorOf(remoteSource.path));
        // Reusing a local path as a job replaces the earlier entry, and LinkedHashMap keeps the
        // old position for a replaced key.
        String job = localTarget.path;
        put(job, new TransferItem<>(TransferItem.Status.INIT, info));
        client.startDownload(job, remoteSource.path, 0, localTarget.path, null, null);
    }

    public void upload(FileInfo localSource, FileInfo remoteTarget) {
        FileInfo2 info = new FileInfo2(localSource, remoteTarget, FileInfo2.UPLOAD, FileModel.separatorOf(remoteTarget.path));
        String job = remoteTarget.path;
        put(job, new TransferItem<>(TransferItem.Status.INIT, info));
        client.startUpload(job, localSource.path, remoteTarget.path, null);
    }

    public synchronized void pause(String job) {
        TransferItem<FileInfo2> item = transfers.get(job);
        if (item != null && !item.isFinished()) {
            // Allowed from INIT, START or PAUSE. The status is set locally right away, without
            // waiting for the client to confirm.
            client.pauseJob(job);
            update(job, TransferItem.Status.PAUSE);
        }
    }

    public synchronized void resume(String job) {
        TransferItem<FileInfo2> item = transfers.get(job);
        // Only a paused item resumes. The move to START resets the progress baseline, so an item
        // paused at 400 bytes counts getTransferredSize from 400.
        if (item != null && item.status == TransferItem.Status.PAUSE) {
            client.resumeJob(job);
            update(job, TransferItem.Status.START);
        }
    }

    public synchronized void retry(String job) {
        TransferItem<FileInfo2> item = transfers.get(job);
        if (item == null || item.status != TransferItem.Status.ERROR) {
            return;
        }
        // Removing first lets the job go back in under the same key at the end of the order, with
        // a fresh FileInfo2 whose counters and error are cleared. The stored pair is passed back
        // in each method's own argument order, so source and target stay where they were.
        transfers.remove(job);
        if (item.data.direction == FileInfo2.UPLOAD) {
            upload(item.data.source, item.data.target);
        } else {
            download(item.data.target, item.data.source);
        }
    }

    public synchronized void cancel(String job) {
        TransferItem<FileInfo2> item = transfers.get(job);
        if (item != null && !item.isFinished()) {
            client.cancelFileTransfer(job);
            update(job, TransferItem.Status.CANCEL);
        }
    }

    public synchronized void remove(String job) {
        // Publishes without a changed item, so transferState is not posted and onTransferDone does
        // not fire.
        if (transfers.remove(job) != null) {
            publish(null);
        }
    }

    public synchronized void cancelAll() {
        List<String> running = new ArrayList<>();
        for (Map.Entry<String, TransferItem<FileInfo2>> e : transfers.entrySet()) {
            if (!e.getValue().isFinished()) {
                running.add(e.getKey());
                // Statuses are set directly, not through update, so the client gets one call with
                // all unfinished job names and observers get one publish.
                e.getValue().status = TransferItem.Status.CANCEL;
            }
        }
        if (!running.isEmpty()) {
            client.cancelFileTransfer(running.toArray(new String[0]));
            publish(null);
        }
    }

    public synchronized void republish() {
        publish(null);
    }

    private synchronized void put(String job, TransferItem<FileInfo2> item) {
        transfers.put(job, item);
        publish(item.data);
    }

    private synchronized void update(String job, TransferItem.Status status) {
        TransferItem<FileInfo2> item = transfers.get(job);
        // Events for jobs not in the map, for example after remove, are logged and dropped.
        if (item == null) {
            log.warn("unknown transfer job:{}", job);
            return;
        }
        // Only a change into START resets the baseline, so the repeated START from progress events
        // leaves it alone: after a resume at 400 bytes, progress at 700 and 900 keeps startSize at
        // 400.
        if (status == TransferItem.Status.START && item.status != TransferItem.Status.START) {
            item.data.start();
        }
        item.status = status;
        publish(item.data);
    }

    private void publish(@Nullable FileInfo2 changed) {
        // Posts a copy, so later map changes don't alter a value already posted; the FileInfo2
        // objects inside are shared. postValue delivers only the last value posted before the main
        // thread runs.
        transferMap.postValue(new LinkedHashMap<>(transfers));
        if (changed != null) {
            transferState.postValue(changed);
        }
        TransferListener l = listener;
        if (l == null) {
            return;
        }
        TransferListener.TransferStats downloads = new TransferListener.TransferStats();
        TransferListener.TransferStats uploads = new TransferListener.TransferStats();
        boolean running = false;
        // SUCCESS counts as transferred and ERROR or CANCEL as failed, while INIT, START and PAUSE
        // set running. Sizes add up over every item, whatever its status.
        for (TransferItem<FileInfo2> item : transfers.values()) {
            TransferListener.TransferStats s = item.data.direction == FileInfo2.UPLOAD ? uploads : downloads;
            s.count++;
            if (item.status == TransferItem.Status.SUCCESS) {
                s.transfers++;
            } else if (item.status == TransferItem.Status.ERROR || item.status == TransferItem.Status.CANCEL) {
                s.fails++;
            } else {
                running = true;
            }
            s.totalSize += item.data.getTotalSize();
            s.doneSize += item.data.getCurrentSize();
        }
        l.onTransferUpdate(id, downloads, uploads);
        // Fires only for a change to a specific item and only when no item is unfinished: with one
        // download in SUCCESS and one in ERROR it fires, but a third item in PAUSE holds it back.
        if (!running && changed != null) {
            l.onTransferDone();
        }
    }

    @Override
    public void onGetRootList(FileClient.RootHeader rootHeader, FileClient.RootLinkInfo[] linkInfos, FileClient.DriveInfo[] driveInfos) {
        fileModel.onGetRootList(rootHeader, linkInfos, driveInfos);
    }

    @Override
    public void onGetLinkList(FileClient.RootLinkHeader header, FileClient.FileInfo[] infos) {
        // A missing header passes a null path, which FileModel replaces with its pending path.
        fileModel.onGetFileList(header == null ? null : header.path, infos);
    }

    @Override
    public void onGetFileList(FileClient.FileInfoHeader header, FileClient.FileInfo[] infos) {
        fileModel.onGetFileList(header == null ? null : header.path, infos);
    }

    @Override
    public void onGetFileIconList(FileClient.FileIcon[] icons) {
        fileModel.onFileIcons(icons);
    }

    @Override
    public void onFTCSessionStatusChanged(long token, int status) {
        // Only logged; these changes leave the transfer map untouched.
        log.debug("transfer session status token:{} status:{}", token, status);
    }

    @Override
    public void onFileTransStatusChanged(String fileId, int status) {
        switch (status) {
            case FileClient.TransferStatus.START:
                update(fileId, TransferItem.Status.START);
                break;
            case FileClient.TransferStatus.PAUSE:
                update(fileId, TransferItem.Status.PAUSE);
                break;
            case FileClient.TransferStatus.SUCCESS:
                update(fileId, TransferItem.Status.SUCCESS);
                break;
            case FileClient.TransferStatus.ERROR:
                update(fileId, TransferItem.Status.ERROR);
                break;
            case FileClient.TransferStatus.CANCEL:
                update(fileId, TransferItem.Status.CANCEL);
                break;
            default:
                break;
        }
    }

    @Override
    public synchronized void onFileTransferProgress(String fileId, long current, long total, long bytesPerSec) {
        TransferItem<FileInfo2> item = transfers.get(fileId);
        if (item != null) {
            // A total of 0 or less keeps the earlier total. The START update does not check the
            // current status, so progress for a paused item switches it back to START.
            item.data.setProgress(current, total);
            update(fileId, TransferItem.Status.START);
        }
    }

    @Override
    public synchronized void onFileTransferDone(String fileId) {
        TransferItem<FileInfo2> item = transfers.get(fileId);
        if (item != null) {
            // Sets current to total, so the summed doneSize reaches the full size even when the
            // last progress event was short of it.
            item.data.setProgress(item.data.getTotalSize(), item.data.getTotalSize());
            update(fileId, TransferItem.Status.SUCCESS);
        }
    }

    @Override
    public synchronized void onFileTransferFailed(String fileId, int errorCode, String errorContent) {
        TransferItem<FileInfo2> item = transfers.get(fileId);
        if (item != null) {
            // Stored before update, so the published FileInfo2 already carries the code and the
            // message.
            item.data.errorCode = errorCode;
            item.data.errorMessage = errorContent;
            update(fileId, TransferItem.Status.ERROR);
        }
    }

    @Override
    public void onFileOpResult(long transactionId, int opCode, int errorCode) {
        // The transaction id is not passed on; FileModel gets only the op code and the error code.
        fileModel.onFileOpResult(opCode, errorCode);
    }

    @Override
    public void onFileCmdStatusChanged(int status) {
        fileModel.onCommandStatus(status);
    }
}
