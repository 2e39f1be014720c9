/*
 * Keeps a small in-memory remote folder tree in static state, shared by every instance and rebuilt
 * by reset, and answers each call at once on the calling thread through the real object's Java
 * callbacks, so a test sees results before the call returns.
 */
package com.galsario.remote.filemanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the native file client of iris-jni behind FileManagerJniImpl (the library cannot
 * be had here). The remote computer is a small in-memory tree on drive C: with a Desktop link;
 * listings, new folder, rename and delete change it and answer through the Java callbacks, and a
 * transfer reports progress and completion (an upload adds the file). No bytes move.
 */
@Implements(FileManagerJniImpl.class)
public class ShadowFileManagerJniImpl {
    /** Folder path -> entries (name -> size; a folder's size is -1). */
    public static final Map<String, Map<String, Long>> tree = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Commands received, in order: "list C:\Users", "upload job", ... */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    @RealObject
    private FileManagerJniImpl real;

    static {
        reset();
    }

    @Resetter
    public static void reset() {
        calls.clear();
        tree.clear();
        folder("C:", "Users", -1L);
        folder("C:\\Users", "alice", -1L);
        folder("C:\\Users\\alice", "Desktop", -1L);
        folder("C:\\Users\\alice", "notes.txt", 12L);
        tree.put("C:\\Users\\alice\\Desktop", new LinkedHashMap<>());
    }

    private static void folder(String path, String name, long size) {
        tree.computeIfAbsent(path, k -> new LinkedHashMap<>()).put(name, size);
    }

    private static String key(String path) {
        return path.endsWith("\\") ? path.substring(0, path.length() - 1) : path;
    }

    @Implementation
    protected static void nativeClassInitialize() {
    }

    @Implementation
    protected void nativeFMGetRootList() {
        calls.add("roots");
        FileClient.RootHeader header = new FileClient.RootHeader();
        header.rootLinkCnt = 1;
        header.driveCnt = 1;
        header.computerName = "Office-PC";
        FileClient.RootLinkInfo desktop = new FileClient.RootLinkInfo();
        desktop.rootLinkId = 1;
        desktop.name = "Desktop";
        desktop.path = "C:\\Users\\alice\\Desktop";
        FileClient.DriveInfo c = new FileClient.DriveInfo();
        c.drive = 'C';
        c.name = "Local Disk (C:)";
        real.onGetRootList(header, new FileClient.RootLinkInfo[]{desktop}, new FileClient.DriveInfo[]{c});
    }

    @Implementation
    protected void nativeFMGetFileList(String path) {
        calls.add("list " + path);
        Map<String, Long> entries = tree.get(key(path));
        if (entries == null) {
            real.onFileCmdStatusChanged(FileClient.CommandStatus.VALUE_2);
            return;
        }
        List<FileClient.FileInfo> infos = new ArrayList<>();
        short seq = 0;
        for (Map.Entry<String, Long> e : entries.entrySet()) {
            FileClient.FileInfo info = new FileClient.FileInfo();
            info.sequence = seq++;
            info.name = e.getKey();
            boolean dir = e.getValue() < 0;
            info.attribute = dir ? FileClient.FileAttribute.DIRECTORY : 0;
            Map<String, Long> sub = tree.get(key(path) + "\\" + e.getKey());
            info.size = dir ? (sub == null ? 0 : sub.size()) : e.getValue();
            infos.add(info);
        }
        FileClient.FileInfoHeader header = new FileClient.FileInfoHeader();
        header.fileNum = (short) infos.size();
        header.path = path;
        real.onGetFileList(header, infos.toArray(new FileClient.FileInfo[0]));
    }

    @Implementation
    protected void nativeFMPathChg(String path) {
        calls.add("cd " + path);
    }

    private String nameAt(String parent, short sequence) {
        Map<String, Long> entries = tree.get(key(parent));
        if (entries == null || sequence < 0 || sequence >= entries.size()) {
            return null;
        }
        return new ArrayList<>(entries.keySet()).get(sequence);
    }

    private void opResult(int opCode, boolean ok) {
        real.onFileOpResult(0, opCode, ok ? FileClient.ErrorCode.NONE : FileClient.ErrorCode.VALUE_1);
    }

    @Implementation
    protected void nativeFileOpNewFolder(String parent, String name) {
        calls.add("mkdir " + parent + " " + name);
        Map<String, Long> entries = tree.get(key(parent));
        boolean ok = entries != null && !entries.containsKey(name);
        if (ok) {
            entries.put(name, -1L);
            tree.put(key(parent) + "\\" + name, new LinkedHashMap<>());
        }
        opResult(FileClient.FileOpCode.NEW_FOLDER, ok);
    }

    @Implementation
    protected void nativeFileOpRename(String parent, String newName, short sequence) {
        calls.add("rename " + parent + " " + sequence + " " + newName);
        String old = nameAt(parent, sequence);
        Map<String, Long> entries = tree.get(key(parent));
        boolean ok = old != null && !entries.containsKey(newName);
        if (ok) {
            entries.put(newName, entries.remove(old));
            Map<String, Long> sub = tree.remove(key(parent) + "\\" + old);
            if (sub != null) {
                tree.put(key(parent) + "\\" + newName, sub);
            }
        }
        opResult(FileClient.FileOpCode.RENAME, ok);
    }

    @Implementation
    protected void nativeFileOpDelete(String parent, short[] sequence) {
        List<String> names = new ArrayList<>();
        for (short s : sequence) {
            names.add(nameAt(parent, s));
        }
        calls.add("delete " + parent + " " + names);
        boolean ok = !names.contains(null);
        if (ok) {
            for (String name : names) {
                tree.get(key(parent)).remove(name);
                tree.remove(key(parent) + "\\" + name);
            }
        }
        opResult(FileClient.FileOpCode.DELETE, ok);
    }

    @Implementation
    protected void nativeFtcStartUpload(String job, String localPath, String remotePath, String password) {
        calls.add("upload " + localPath + " -> " + remotePath);
        int cut = remotePath.lastIndexOf('\\');
        Map<String, Long> entries = cut < 0 ? null : tree.get(key(remotePath.substring(0, cut)));
        if (entries == null) {
            real.onFileTransferFailed(job, FileClient.ErrorCode.VALUE_2, "no such folder");
            return;
        }
        entries.put(remotePath.substring(cut + 1), 8L);
        transfer(job, 8L);
    }

    @Implementation
    protected void nativeFtcStartDownload(String job, String remotePath, int token, String localPath, String password, String app) {
        calls.add("download " + remotePath + " -> " + localPath);
        int cut = remotePath.lastIndexOf('\\');
        Map<String, Long> entries = cut < 0 ? null : tree.get(key(remotePath.substring(0, cut)));
        Long size = entries == null ? null : entries.get(remotePath.substring(cut + 1));
        if (size == null || size < 0) {
            real.onFileTransferFailed(job, FileClient.ErrorCode.VALUE_2, "no such file");
            return;
        }
        transfer(job, size);
    }

    private void transfer(String job, long size) {
        real.onFileTransStatusChanged(job, FileClient.TransferStatus.START);
        real.onFileTransferProgress(job, size / 2, size, 0);
        real.onFileTransferDone(job);
    }

    @Implementation
    protected void nativeFtcJobPause(String job) {
        calls.add("pause " + job);
        real.onFileTransStatusChanged(job, FileClient.TransferStatus.PAUSE);
    }

    @Implementation
    protected void nativeFtcJobResume(String job) {
        calls.add("resume " + job);
        real.onFileTransStatusChanged(job, FileClient.TransferStatus.START);
    }

    @Implementation
    protected void nativeFtcJobCancel(String job) {
        calls.add("cancel " + job);
        real.onFileTransStatusChanged(job, FileClient.TransferStatus.CANCEL);
    }

    @Implementation
    protected void nativeFtcJobCancelAll(String[] jobs) {
        for (String job : jobs) {
            nativeFtcJobCancel(job);
        }
    }
}
