/*
 * Sends listing and file-operation requests to the native client and turns the replies into
 * LiveData values for the screen. A listing request posts a START item and records its path in
 * pendingPath and its kind in pendingRefresh. The reply is later routed by those fields. Only one
 * listing is tracked at a time: a new request overwrites both fields, so a reply without a path is
 * credited to the latest request. Operations post START on fileOp, and their outcome comes through
 * onFileOpResult.
 */
package com.galsario.remote.session.filemanger.mvvm.model;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.session.filemanger.fileutils.FileInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browsing and file operations on the remote computer through the native file client. Results
 * come back through the FileEventListener callbacks that TransferModel forwards here.
 */
public class FileModel {
    private final Logger log = LoggerFactory.getLogger("ST-FileTransfer");

    private final FileClient.FileCommands client;
    private final String serverId;
    private final MutableLiveData<TransferItem<FileListResult>> fileList = new MutableLiveData<>();
    private final MutableLiveData<TransferItem<FileListResult>> refreshList = new MutableLiveData<>();
    private final MutableLiveData<TransferItem<FileOpResult>> fileOp = new MutableLiveData<>();
    private final MutableLiveData<TransferItem<List<FileClient.FileIcon>>> fileIcons = new MutableLiveData<>();
    private volatile String pendingPath;
    private volatile boolean pendingRefresh;
    private volatile int pendingOp = -1;

    public FileModel(FileClient.FileCommands client, String serverId, @Nullable Object config, @Nullable Object listener) {
        this.client = client;
        this.serverId = serverId;
    }

    public LiveData<TransferItem<FileListResult>> getFileList() {
        return fileList;
    }

    public LiveData<TransferItem<FileListResult>> getRefreshList() {
        return refreshList;
    }

    public LiveData<TransferItem<FileOpResult>> getFileOp() {
        return fileOp;
    }

    public LiveData<TransferItem<List<FileClient.FileIcon>>> getFileIcons() {
        return fileIcons;
    }

    /**
     * Picks backslash when the path contains one or has a colon as its second character, otherwise
     * slash: "C:" and "C:\Users" give backslash, "/home/a" and null give slash.
     */
    public static char separatorOf(@Nullable String path) {
        if (path != null && (path.indexOf('\\') >= 0 || (path.length() >= 2 && path.charAt(1) == ':'))) {
            return '\\';
        }
        return '/';
    }

    /**
     * Cuts at the last separator and keeps a leading root: "/a/b" gives "/a", "/a" gives "/",
     * "C:\d\f" gives "C:\d". With no separator, as in "C:", the result is empty.
     */
    private static String parentOf(String path) {
        int cut = path.lastIndexOf(separatorOf(path));
        if (cut < 0) {
            return "";
        }
        return cut == 0 ? path.substring(0, 1) : path.substring(0, cut);
    }

    public void requestRootList() {
        if (client == null) {
            return;
        }
        // Clearing both fields sends a later reply without a path to fileList, with an empty path.
        pendingRefresh = false;
        pendingPath = null;
        fileList.postValue(TransferItem.start(new FileListResult(null, null, true, 0)));
        client.getRootList();
    }

    public void loadDirectory(String path) {
        pendingRefresh = false;
        request(path, fileList);
    }

    /**
     * Same request as loadDirectory; only the LiveData that receives the START and the later reply
     * differs, chosen through pendingRefresh.
     */
    public void navigateTo(String path) {
        pendingRefresh = true;
        request(path, refreshList);
    }

    private void request(String path, MutableLiveData<TransferItem<FileListResult>> target) {
        if (client == null) {
            return;
        }
        pendingPath = path;
        target.postValue(TransferItem.start(new FileListResult(path, null, false, 0)));
        client.getFileList(path);
    }

    public void deleteFiles(List<FileInfo> files) {
        // Groups entries by parent folder in first-seen order, because the client deletes by
        // folder plus per-entry sequence numbers: deleting /a/x, /b/y and /a/z makes two calls, /a
        // with the sequences of x and z, and /b with that of y.
        Map<String, List<FileInfo>> byFolder = new LinkedHashMap<>();
        for (FileInfo f : files) {
            String parent = parentOf(f.path);
            List<FileInfo> group = byFolder.get(parent);
            if (group == null) {
                group = new ArrayList<>();
                byFolder.put(parent, group);
            }
            group.add(f);
        }
        // One START is posted for the whole batch, however many folder calls follow.
        startOp(FileClient.FileOpCode.DELETE);
        for (Map.Entry<String, List<FileInfo>> e : byFolder.entrySet()) {
            short[] seq = new short[e.getValue().size()];
            for (int i = 0; i < seq.length; i++) {
                seq[i] = e.getValue().get(i).sequence;
            }
            client.doFileOpDelete(e.getKey(), seq);
        }
    }

    public void renameFile(FileInfo file, String newName) {
        startOp(FileClient.FileOpCode.RENAME);
        // The entry is named by its folder and its listing sequence number, not by its old name.
        client.doFileOpRename(parentOf(file.path), newName, file.sequence);
    }

    public void createFolder(FileInfo folder) {
        startOp(FileClient.FileOpCode.NEW_FOLDER);
        client.doFileOpMkdir(parentOf(folder.path), folder.name);
    }

    public void clearOperation(@Nullable TransferItem<FileOpResult> value) {
        fileOp.postValue(value);
    }

    private void startOp(int opCode) {
        pendingOp = opCode;
        fileOp.postValue(TransferItem.start(new FileOpResult(opCode, 0)));
    }

    void onGetRootList(FileClient.RootHeader header, FileClient.RootLinkInfo[] links, FileClient.DriveInfo[] drives) {
        List<FileInfo> files = new ArrayList<>();
        if (drives != null) {
            for (FileClient.DriveInfo d : drives) {
                // Drives come before links. A drive without a name is labelled by its letter and a
                // colon, so drive C gives C:, which is also its path. Drives get type 1, and links
                // keep 0.
                files.add(new FileInfo.Builder().setDirectory(true).setType(1).setIconIndex(d.iconId)
                        .setName(d.name == null || d.name.isEmpty() ? d.drive + ":" : d.name)
                        .setPath(d.drive + ":").build());
            }
        }
        if (links != null) {
            for (FileClient.RootLinkInfo l : links) {
                files.add(new FileInfo.Builder().setDirectory(true).setIconIndex(l.iconId)
                        .setName(l.name).setPath(l.path).build());
            }
        }
        fileList.postValue(TransferItem.success(new FileListResult(null, files, true, 0)));
    }

    /**
     * Routes the listing by pendingRefresh as it stands when the reply arrives, not as it stood
     * when the request was sent.
     */
    void onGetFileList(String path, FileClient.FileInfo[] infos) {
        if (path == null) {
            path = pendingPath == null ? "" : pendingPath;
        }
        char sep = separatorOf(path);
        List<FileInfo> files = new ArrayList<>();
        if (infos != null) {
            for (FileClient.FileInfo i : infos) {
                // Adds a separator only when the folder has no trailing one: folder C:\ plus a
                // gives C:\a, and folder /home plus a gives /home/a.
                String base = path.endsWith(String.valueOf(sep)) ? path : path + sep;
                // type is 1 for backslash paths and 0 otherwise. For folders, the reported size is
                // taken as the entry count and cast to int.
                files.add(new FileInfo.Builder().setName(i.name).setPath(base + i.name)
                        .setSize(i.size).setModified(i.accessTime).setDirectory(i.isFolder())
                        .setHidden(i.isHidden()).setIconIndex(i.iconId).setSequence(i.sequence)
                        .setType(sep == '\\' ? 1 : 0).setItemCount(i.isFolder() ? (int) i.size : 0).build());
            }
        }
        (pendingRefresh ? refreshList : fileList)
                .postValue(TransferItem.success(new FileListResult(path, files, false, 0)));
    }

    void onCommandStatus(int status) {
        if (status == FileClient.CommandStatus.SUCCESS) {
            return;
        }
        // Any status other than SUCCESS becomes an error item, carrying the pending path and the
        // status as errorCode, on the list LiveData that pendingRefresh selects.
        log.warn("file command failed, status:{}, path:{}", status, pendingPath);
        (pendingRefresh ? refreshList : fileList)
                .postValue(TransferItem.error(new FileListResult(pendingPath, null, false, status)));
    }

    void onFileOpResult(int opCode, int errorCode) {
        pendingOp = -1;
        FileOpResult result = new FileOpResult(opCode, errorCode);
        // Only an errorCode equal to NONE counts as success; any other code posts an error item
        // that still carries the op code.
        fileOp.postValue(errorCode == FileClient.ErrorCode.NONE ? TransferItem.success(result) : TransferItem.error(result));
    }

    void onFileIcons(FileClient.FileIcon[] icons) {
        // A null icon array becomes an empty list, so observers get a list either way.
        fileIcons.postValue(TransferItem.success(icons == null ? new ArrayList<>() : Arrays.asList(icons)));
    }

    public String getServerId() {
        return serverId;
    }
}
