/*
 * Exposes one FileModel to a remote file browser. Three getters return the model's listing,
 * operation and icon LiveData on each call, while the refresh listing is fetched once and held in
 * a public field. Every command method passes its arguments straight to the model, so results
 * arrive only through those LiveData and never as return values.
 */
package com.galsario.remote.session.filemanger.mvvm.viewmodel;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.session.filemanger.fileutils.FileInfo;
import com.galsario.remote.session.filemanger.mvvm.model.FileListResult;
import com.galsario.remote.session.filemanger.mvvm.model.FileModel;
import com.galsario.remote.session.filemanger.mvvm.model.FileOpResult;
import com.galsario.remote.session.filemanger.mvvm.model.TransferItem;

import java.util.List;

/**
 * Remote browsing of a file session: listings, operations and icons as LiveData.
 */
public class FileViewModel {
    private final FileModel model;
    /** Listings asked for by navigateTo, kept apart from the shown folder. */
    public final LiveData<TransferItem<FileListResult>> refreshLiveData;

    public FileViewModel(FileModel model) {
        this.model = model;
        // Read once at construction, so observers of this field keep the instance the model
        // returned at that time.
        this.refreshLiveData = model.getRefreshList();
    }

    public LiveData<TransferItem<FileListResult>> getFileListLiveData() {
        return model.getFileList();
    }

    public LiveData<TransferItem<FileOpResult>> getFileOpLiveData() {
        return model.getFileOp();
    }

    public LiveData<TransferItem<List<FileClient.FileIcon>>> getFileIconsLiveData() {
        return model.getFileIcons();
    }

    public void requestRootList(@Nullable String unused) {
        model.requestRootList();
    }

    /**
     * The path may be null and is passed on as it is.
     */
    public void loadDirectory(@Nullable String path) {
        model.loadDirectory(path);
    }

    public void navigateTo(String path) {
        model.navigateTo(path);
    }

    public void deleteFiles(List<FileInfo> files) {
        model.deleteFiles(files);
    }

    public void renameFile(FileInfo file, String newName) {
        model.renameFile(file, newName);
    }

    public void createFolder(FileInfo folder) {
        model.createFolder(folder);
    }

    /**
     * The item may be null and goes back to the model unchanged; what gets cleared is decided
     * there.
     */
    public void clearOperation(@Nullable TransferItem<FileOpResult> value) {
        model.clearOperation(value);
    }
}
