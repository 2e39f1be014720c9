/*
 * Defines the contract for a remote file manager. Requests go out through FileCommands, and
 * results come back as FileEventListener callbacks that carry plain data holders, usually a header
 * plus an array. Client joins both roles, and setSink attaches the listener that receives events.
 * The integer constant groups pair with IntDef annotations so lint can check int arguments at
 * source level. @Keep stops code shrinking from removing or renaming the marked types.
 */
package com.galsario.remote.filemanager;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface FileManager {
    /**
     * Callbacks for results of FileCommands requests; list results arrive as a header object plus
     * an array of entries.
     */
    interface FileEventListener {
        // ===== 文件列表返回回调 =====
        void onGetFileList(FileInfoHeader header, FileInfo[] fileList);

        /**
         * The header names the root link by rootLinkId, the same field that each RootLinkInfo from
         * onGetRootList carries.
         */
        void onGetLinkList(RootLinkHeader header, FileInfo[] fileList);

        /**
         * The header's counts are bytes, so any value above 127 reads back as negative in Java.
         */
        void onGetRootList(RootHeader header, RootLinkInfo[] rootLinks, DriveInfo[] drives);

        // ===== 文件传输回调 =====

        void onFileTransferDone(String fileName);

        /**
         * errorCode is a plain int here; FileErrorCode holds the named values.
         */
        void onFileTransferFailed(String fileName, int errorCode);

        void onFileTransferProgress(String fileName, long fileSize, long sentSize, long speed,
                                    int percent);

        // ===== 文件操作回调 =====
        void onFileOpResult(long taskId, int commandType, int result);

        // ===== 会话状态回调 =====
        void onFTCSessionStatusChanged(long sessionId, int status);

        /**
         * cmdType is not annotated; FileCmdType lists named command values.
         */
        void onFileCmdStatusChanged(int cmdType);
    }

    /**
     * 文件命令接口
     */
    interface FileCommands {
        /**
         * 请求目录文件列表
         */
        void requestFileList(String path);

        void requestRootList();

        void openDirectory(String path);

        /**
         * 创建目录
         */
        void createFolder(String path);

        /**
         * 删除文件或目录
         */
        void deleteFiles(String[] names);

        /**
         * 重命名
         */
        void renameFile(String oldName, String newName);

        /**
         * 复制文件
         */
        void copyFiles(String srcPath, String dstPath, short[] sequences,
                       boolean recursive);

        /**
         * 更改属性
         */
        void changeAttribute(String path, String fileName, short attr);

        /**
         * hid is passed through as given, the same as in downloadFile.
         */
        void uploadFiles(String localPath, String remoteDirName, String remoteFileName, String hid);

        /**
         * 下载文件
         */
        void downloadFile(String srcDirName, String srcFileName, String localPath, String hid);

        /**
         * Files are picked by their short sequence numbers, the same type as FileInfo.sequence,
         * rather than by name, as copyFiles also does.
         */
        void getFileInfos(String srcDirName, short[] fileSequences);

        void refreshRoots();

        /**
         * 取消传输任务
         */
        void cancelTransfer(long taskId);

        /**
         * opType is a plain int. FileOpType and FileCmdType number the same actions differently,
         * for example OP_COPY is 0 but CMD_COPY is 3, so the two sets must not be mixed.
         */
        void sendFileCommand(int opType, short seq1, short seq2);
    }

    @SuppressWarnings("unused")
    @Keep
    interface Client extends FileEventListener, FileCommands {
        /**
         * Sets the listener that receives the FileEventListener callbacks.
         */
        void setSink(FileEventListener sink);
    }

    // ===== 文件信息结构 =====
    @Keep
    class FileInfo {
        /**
         * A short holds -32768 to 32767, which limits how many entries one listing can number
         * without going negative.
         */
        public short sequence;
        public int attribute;
        public long size;
        public long accessTime;
        public short iconId;
        public String name;

        // 0x10: 目录属性位
        public final boolean isFolder() {
            // Masking leaves either 0 or 0x10, so the test is true exactly when that bit is set.
            // For example, attribute 0x30 gives 0x10 and returns true, while 0x20 gives 0 and
            // returns false.
            return (attribute & 0x10) > 0;
        }

        @Override
        public String toString() {
            return "FileInfo" + "{" + "sequence=" + sequence + ", attribute=" + attribute + ", size=" + size + ", accessTime=" + accessTime + ", iconId=" + iconId + ", name='" + name + '\'' + '}';
        }
    }

    @Keep
    class FileInfoHeader {
        /**
         * fileNum is a short, so counts above 32767 wrap to negative.
         */
        public short fileNum;
        public String path;

        @Override
        public String toString() {
            return "FileInfoHeader" + "{" + "fileNum=" + fileNum + ", path='" + path + '\'' + '}';
        }
    }

    // ===== 根目录结构 =====
    @Keep
    class RootHeader {
        public byte rootLinkCnt;
        public byte driveCnt;
        public String computerName;

        @Override
        public String toString() {
            return "RootHeader" + "{" + "rootLinkCnt=" + rootLinkCnt + ", driveCnt=" + driveCnt + ", computerName='" + computerName + '\'' + '}';
        }
    }

    @Keep
    class DriveInfo {
        /**
         * The drive is a single char, not a string.
         */
        public char drive;
        public byte type;
        public short iconId;
        public String name;

        @Override
        public String toString() {
            return "DriveInfo" + "{" + "drive=" + drive + ", type=" + type + ", iconId=" + iconId + ", name='" + name + '\'' + '}';
        }
    }

    @Keep
    class RootLinkInfo {
        public int rootLinkId;
        public short iconId;
        public String name;
        public String path;

        @Override
        public String toString() {
            return "RootLinkInfo" + "{" + "rootLinkId=" + rootLinkId + ", iconId=" + iconId + ", name='" + name + '\'' + ", path='" + path + '\'' + '}';
        }
    }

    @Keep
    class RootLinkHeader {
        public int rootLinkId;
        public short fileNum;
        public String path;

        @Override
        public String toString() {
            return "RootLinkHeader" + "{" + "rootLinkId=" + rootLinkId + ", fileNum=" + fileNum + ", path='" + path + '\'' + '}';
        }
    }

    /**
     * These are bit flags meant to be ORed together. For example, FILTER_FILE | FILTER_DIR is
     * 0x0003. The values skip 0x0008 and 0x8000, and FILTER_OTHER sits alone at 0x10000, outside
     * the low 16 bits.
     */
    interface FileFilterFlags {
        int FILTER_FILE = 0x0001;
        int FILTER_DIR = 0x0002;
        int FILTER_HIDDEN = 0x0004;
        int FILTER_SYSTEM = 0x0010;
        int FILTER_READONLY = 0x0020;
        int FILTER_ARCHIVE = 0x0040;
        int FILTER_LINK = 0x0080;
        int FILTER_DRIVE = 0x0100;
        int FILTER_ROOT = 0x0200;
        int FILTER_TEMP = 0x0400;
        int FILTER_EXEC = 0x0800;
        int FILTER_SYMLINK = 0x1000;
        int FILTER_MOUNT = 0x2000;
        int FILTER_DEVICE = 0x4000;
        int FILTER_OTHER = 0x10000;

        /**
         * flag = true lets lint accept ORed combinations of these values as well as single ones.
         */
        @IntDef(
                flag = true,
                value = {
                        FILTER_FILE,
                        FILTER_DIR,
                        FILTER_HIDDEN,
                        FILTER_SYSTEM,
                        FILTER_READONLY,
                        FILTER_ARCHIVE,
                        FILTER_LINK,
                        FILTER_DRIVE,
                        FILTER_ROOT,
                        FILTER_TEMP,
                        FILTER_EXEC,
                        FILTER_SYMLINK,
                        FILTER_MOUNT,
                        FILTER_DEVICE,
                        FILTER_OTHER,
                }
        )
        @Retention(RetentionPolicy.SOURCE)
        @interface FileFilterFlagsDef {
        }
    }

    interface FileErrorCode {
        /**
         * ERR_NONE, which is 0, is the only value that means no error.
         */
        int ERR_NONE = 0x00;
        int ERR_BUSY = 0x01;
        int ERR_NOT_FOUND = 0x02;
        int ERR_ACCESS_DENIED = 0x03;
        int ERR_DISK_FULL = 0x04;
        int ERR_CANCELLED = 0x05;
        int ERR_EXISTS = 0x06;
        int ERR_INVALID_PATH = 0x07;
        int ERR_UNKNOWN = 0x08;

        /**
         * Without flag = true, lint accepts only single codes, not combinations.
         */
        @IntDef(value = {
                ERR_NONE,
                ERR_BUSY,
                ERR_NOT_FOUND,
                ERR_ACCESS_DENIED,
                ERR_DISK_FULL,
                ERR_CANCELLED,
                ERR_EXISTS,
                ERR_INVALID_PATH,
                ERR_UNKNOWN
        })

        @Retention(RetentionPolicy.SOURCE)
        @interface FileErrorCodeDef {
        }
    }

    /**
     * Sort orders are exclusive choices, so their IntDef has no flag setting.
     */
    interface SortOrder {
        int SORT_NONE = 0x00;
        int SORT_BY_NAME = 0x01;
        int SORT_BY_SIZE = 0x02;

        @IntDef(
                value = {
                        SORT_NONE,
                        SORT_BY_NAME,
                        SORT_BY_SIZE,
                }
        )
        @Retention(RetentionPolicy.SOURCE)
        @interface SortOrderDef {
        }
    }

    /**
     * The command numbers run from 0 to 12 in a row, written in hex from 10 (0x0A) upward.
     */
    interface FileCmdType {
        int CMD_LIST = 0;
        int CMD_LINK_LIST = 1;
        int CMD_ROOT_LIST = 2;
        int CMD_COPY = 3;
        int CMD_MOVE = 4;
        int CMD_DELETE = 5;
        int CMD_RENAME = 6;
        int CMD_CREATE_FOLDER = 7;
        int CMD_ATTRIBUTE = 8;
        int CMD_UPLOAD = 9;
        int CMD_DOWNLOAD = 0x0A;
        int CMD_CANCEL = 0x0B;
        int CMD_REFRESH = 0x0C;

        @IntDef(value = {
                CMD_LIST,
                CMD_LINK_LIST,
                CMD_ROOT_LIST,
                CMD_COPY,
                CMD_MOVE,
                CMD_DELETE,
                CMD_RENAME,
                CMD_CREATE_FOLDER,
                CMD_ATTRIBUTE,
                CMD_UPLOAD,
                CMD_DOWNLOAD,
                CMD_CANCEL,
                CMD_REFRESH
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface FileCmdTypeDef {
        }
    }

    /**
     * Operation numbers run from 0 to 7 and cover only actions that change files. List, cancel and
     * refresh commands have no OP value.
     */
    interface FileOpType {
        int OP_COPY = 0;
        int OP_MOVE = 1;
        int OP_DELETE = 2;
        int OP_RENAME = 3;
        int OP_CREATE_FOLDER = 4;
        int OP_ATTRIBUTE = 5;
        int OP_UPLOAD = 6;
        int OP_DOWNLOAD = 7;

        @IntDef(value = {
                OP_COPY,
                OP_MOVE,
                OP_DELETE,
                OP_RENAME,
                OP_CREATE_FOLDER,
                OP_ATTRIBUTE,
                OP_UPLOAD,
                OP_DOWNLOAD,
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface FileOpTypeDef {
        }
    }

    /**
     * FileItem is a bare pair of path and directory flag. Unlike the other holders, it has no
     * toString override, so it prints with the default Object form.
     */
    @Keep
    class FileItem {
        public String path;
        public boolean isDirectory;
    }
}
