/*
 * Defines the contract between a file-browsing client and whatever listens to it. Int code sets
 * cover errors, options, command status, file operations, attribute bits and transfer states, and
 * each set comes with a lint-only @IntDef annotation. FileCommands holds the outgoing requests and
 * FileEventListener the incoming results; Client joins the two and adds setSink, so one object can
 * take requests and pass results on to a separate listener. The plain data classes carry the root,
 * link, drive, listing and icon payloads that those callbacks deliver. SafeFileEventListener wraps
 * a listener that may be null, so results can be forwarded without a null check at each call site.
 */
package com.galsario.remote.filemanager;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Every member is a nested type, so this interface only groups them; callers implement Client or
 * FileEventListener instead of FileClient itself.
 */
public interface FileClient {
    /**
     * Codes passed as errorCode to onFileTransferFailed and onFileOpResult. Only NONE, which is 0,
     * has a descriptive name, so the other values are compared by number.
     */
    interface ErrorCode {
        int NONE = 0x00;
        int VALUE_1 = 0x01;
        int VALUE_2 = 0x02;
        int VALUE_3 = 0x03;
        int VALUE_4 = 0x04;
        int VALUE_5 = 0x05;
        int VALUE_6 = 0x06;
        int VALUE_7 = 0x07;

        /**
         * SOURCE retention makes this a lint-only check. At runtime any int passes through
         * parameters marked with it, so receivers must cope with values outside NONE to
         * VALUE_7. The other code sets below work the same way.
         */
        @IntDef(value = {
                NONE,
                VALUE_1,
                VALUE_2,
                VALUE_3,
                VALUE_4,
                VALUE_5,
                VALUE_6,
                VALUE_7,
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface Definition {

        }
    }

    /**
     * Two option values, 0 and 1, with their own lint set. None of the signatures shown take this
     * annotation.
     */
    interface OpOption {
        int VALUE_0 = 0x00;
        int VALUE_1 = 0x01;

        @IntDef(value = {
                VALUE_0,
                VALUE_1,
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface Definition {

        }
    }

    /**
     * Values delivered to onFileCmdStatusChanged; SUCCESS is 0 and the other seven codes follow it
     * in order.
     */
    interface CommandStatus {
        int SUCCESS = 0x00;
        int VALUE_1 = 0x01;
        int VALUE_2 = 0x02;
        int VALUE_3 = 0x03;
        int VALUE_4 = 0x04;
        int VALUE_5 = 0x05;
        int VALUE_6 = 0x06;
        int VALUE_7 = 0x07;

        @IntDef(value = {
                SUCCESS,
                VALUE_1,
                VALUE_2,
                VALUE_3,
                VALUE_4,
                VALUE_5,
                VALUE_6,
                VALUE_7,
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface Definition {

        }
    }

    /**
     * The opCode reported by onFileOpResult. RENAME, DELETE and NEW_FOLDER sit at 3, 4 and 5 among
     * otherwise unnamed codes from 0 to 8.
     */
    interface FileOpCode {
        int VALUE_0 = 0x00;
        int VALUE_1 = 0x01;
        int VALUE_2 = 0x02;
        int RENAME = 0x03;
        int DELETE = 0x04;
        int NEW_FOLDER = 0x05;
        int VALUE_6 = 0x06;
        int VALUE_7 = 0x07;
        int VALUE_8 = 0x08;

        @IntDef(value = {
                VALUE_0,
                VALUE_1,
                VALUE_2,
                RENAME,
                DELETE,
                NEW_FOLDER,
                VALUE_6,
                VALUE_7,
                VALUE_8,
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface Definition {

        }
    }

    /**
     * Bit masks to be combined with | and tested with &, as FileInfo.isFolder and isHidden do. No
     * constant is defined for 1 << 3 or 1 << 15, so those bits have no name here.
     */
    interface FileAttribute {
        /**
         * FLAG_1 and HIDDEN are 1 << 0 and 1 << 1 written as literals; each constant's number is
         * its mask value.
         */
        int FLAG_1 = 1;
        int HIDDEN = 2;
        int FLAG_4 = 1 << 2;
        /**
         * Value 16; it is the bit that isFolder tests.
         */
        int DIRECTORY = 1 << 4;
        int FLAG_32 = 1 << 5;
        int FLAG_64 = 1 << 6;
        int FLAG_128 = 1 << 7;
        int FLAG_256 = 1 << 8;
        int FLAG_512 = 1 << 9;
        int FLAG_1024 = 1 << 10;
        int FLAG_2048 = 1 << 11;
        int FLAG_4096 = 1 << 12;
        int FLAG_8192 = 1 << 13;
        int FLAG_16384 = 1 << 14;
        /**
         * Highest mask, value 65536, so every named flag fits in the low 17 bits of an int.
         */
        int FLAG_65536 = 1 << 16;

        /**
         * The list names single bits only. Combined values such as HIDDEN | DIRECTORY live in plain
         * int fields like FileInfo.attribute, which carry no annotation.
         */
        @IntDef(value = {
                FLAG_1,
                HIDDEN,
                FLAG_4,
                DIRECTORY,
                FLAG_32,
                FLAG_64,
                FLAG_128,
                FLAG_256,
                FLAG_512,
                FLAG_1024,
                FLAG_2048,
                FLAG_4096,
                FLAG_8192,
                FLAG_16384,
                FLAG_65536
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface Definition {

        }
    }

    /**
     * Values passed as status to onFileTransStatusChanged, running from 0 to 7.
     */
    interface TransferStatus {
        int VALUE_0 = 0x00;
        int START = 0x01;
        int PAUSE = 0x02;
        int SUCCESS = 0x03;
        int ERROR = 0x04;
        int CANCEL = 0x05;
        int VALUE_6 = 0x06;
        int VALUE_7 = 0x07;

        @IntDef(value = {
                VALUE_0,
                START,
                PAUSE,
                SUCCESS,
                ERROR,
                CANCEL,
                VALUE_6,
                VALUE_7,
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface Definition {

        }
    }

    /**
     * Every FileCommands method returns void, so results reach callers only through these calls.
     * Callers must not expect them on the thread that made the request.
     */
    interface FileEventListener {
        void onGetRootList(RootHeader rootHeader, RootLinkInfo[] linkInfos, DriveInfo[] driveInfos);

        void onGetLinkList(RootLinkHeader header, FileInfo[] infos);

        void onGetFileList(FileInfoHeader header, FileInfo[] infos);

        void onGetFileIconList(FileIcon[] icons);

        void onFTCSessionStatusChanged(long token, int status);

        void onFileTransStatusChanged(String fileId, @TransferStatus.Definition int status);

        /**
         * All four values are longs, so sizes and rates past the int range pass through without
         * overflow.
         */
        void onFileTransferProgress(String fileId, long current, long total, long bytesPerSec);

        void onFileTransferDone(String fileId);

        void onFileTransferFailed(String fileId, @ErrorCode.Definition int errorCode, String errorContent);

        /**
         * transactionId is a long, unlike the String ids used by the transfer callbacks.
         */
        void onFileOpResult(long transactionId, @FileOpCode.Definition int opCode, @ErrorCode.Definition int errorCode);

        void onFileCmdStatusChanged(@CommandStatus.Definition int Status);

    }

    /**
     * Requests are fire-and-forget: nothing is returned, and each outcome arrives later through
     * FileEventListener.
     */
    interface FileCommands {
        void getRootList();

        void doPathChg(String path);

        void getFileList(String pathId);

        /**
         * count and offset are shorts, so each is limited to 32767.
         */
        void getLinkList(int rootId, short count, short offset);

        void startDownload(String jobName, String srcPath, int srcSessionToken, String dstPath, String password, String app);

        void startUpload(String jobName, String srcPath, String dstPath, String password);

        void doFileOpMkdir(String srcPath, String newName);

        /**
         * Entries are shorts, the same type as FileInfo.sequence.
         */
        void doFileOpDelete(String srcPath, short[] sequence);

        void doFileOpCopyMv(String srcPath, String dstPath, short[] sequence, boolean isMove);

        void doFileOpRename(String srcPath, String newName, short sequence);

        /**
         * The array overload cancels several jobs in one call; the String overload below cancels a
         * single one.
         */
        void cancelFileTransfer(String[] jobNames);

        void cancelFileTransfer(String jobName);

        void pauseJob(String jobName);

        void resumeJob(String jobName);

    }

    @Keep
    interface Client extends FileCommands, FileEventListener {
        /**
         * Replaces any earlier sink; the implementation shown checks for null before each forward,
         * so null is accepted.
         */
        void setSink(FileEventListener sink);
    }

    @Keep
    class RootHeader {
        /**
         * Java bytes range from -128 to 127, so a count above 127 would read as negative.
         */
        public byte rootLinkCnt;
        public byte driveCnt;
        public String computerName;

        @Override
        public String toString() {
            return "RootHeader{" +
                    "rootLinkCnt=" + rootLinkCnt +
                    ", driveCnt=" + driveCnt +
                    ", computerName='" + computerName + '\'' +
                    '}';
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
            return "RootLinkInfo{" +
                    "rootLinkId=" + rootLinkId +
                    ", iconId=" + iconId +
                    ", name='" + name + '\'' +
                    ", path='" + path + '\'' +
                    '}';
        }
    }

    @Keep
    class DriveInfo {
        /**
         * A single UTF-16 char, not a String.
         */
        public char drive;
        public byte type;
        public short iconId;
        public String name;

        @Override
        public String toString() {
            return "DriveInfo{" +
                    "drive=" + drive +
                    ", type=" + type +
                    ", iconId=" + iconId +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    @Keep
    class RootLinkHeader {
        public int rootLinkId;
        /**
         * fileNum is a short, so counts above 32767 read as negative.
         */
        public short fileNum;
        public String path;

        @Override
        public String toString() {
            return "RootLinkHeader{" +
                    "rootLinkId=" + rootLinkId +
                    ", fileNum=" + fileNum +
                    ", path='" + path + '\'' +
                    '}';
        }
    }

    @Keep
    class FileInfoHeader {
        public short fileNum;
        public String path;

        @Override
        public String toString() {
            return "FileInfoHeader{" +
                    "fileNum=" + fileNum +
                    ", path='" + path + '\'' +
                    '}';
        }
    }

    @Keep
    class FileInfo {
        /**
         * The short that doFileOpDelete, doFileOpCopyMv and doFileOpRename take as sequence.
         */
        public short sequence;
        /**
         * OR of FileAttribute masks; see isFolder and isHidden for how the bits are tested.
         */
        public int attribute;
        public long size;
        public long accessTime;
        public short iconId;
        public String name;

        /**
         * DIRECTORY is bit 4, so the masked value is either 0 or 16, and the > 0 test never meets a
         * sign bit. Example: attribute 18 (16 | 2) is a folder and also hidden.
         */
        public final boolean isFolder() {
            return (attribute & FileAttribute.DIRECTORY) > 0;
        }

        /**
         * HIDDEN is bit 1, so the masked value is 0 or 2. Attribute 3 (1 | 2) counts as hidden,
         * while attribute 16 does not.
         */
        public final boolean isHidden() {
            return (attribute & FileAttribute.HIDDEN) > 0;
        }

        @Override
        public String toString() {
            return "FileInfo{" +
                    "sequence=" + sequence +
                    ", attribute=" + attribute +
                    ", size=" + size +
                    ", accessTime=" + accessTime +
                    ", iconId=" + iconId +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * There is no toString, so logging an instance prints only the class name and hash, not data.
     */
    @Keep
    class FileIcon {
        public int index;
        public int size;
        public byte[] data;
    }

    /**
     * Holds only a path and a directory flag, with no attribute bits or size.
     */
    @Keep
    class FileItem {

        public String path;
        public boolean isDirectory;

    }

    /**
     * The wrapped listener is final and may be null. When it is null, every callback here does
     * nothing, so one instance can stand in wherever a listener is optional.
     */
    class SafeFileEventListener implements FileEventListener {
        private final FileEventListener listener;

        public SafeFileEventListener(FileEventListener listener) {
            this.listener = listener;
        }

        @Override
        public void onGetRootList(RootHeader rootHeader, RootLinkInfo[] linkInfos, DriveInfo[] driveInfos) {
            // All eleven callbacks use this same null check, then pass their arguments through
            // unchanged, including any nulls inside them.
            if (null != listener) {
                listener.onGetRootList(rootHeader, linkInfos, driveInfos);
            }
        }

        @Override
        public void onGetLinkList(RootLinkHeader header, FileInfo[] infos) {
            if (null != listener) {
                listener.onGetLinkList(header, infos);
            }
        }

        @Override
        public void onGetFileList(FileInfoHeader header, FileInfo[] infos) {
            if (null != listener) {
                listener.onGetFileList(header, infos);
            }
        }

        @Override
        public void onGetFileIconList(FileIcon[] icons) {
            if (null != listener) {
                listener.onGetFileIconList(icons);
            }
        }

        @Override
        public void onFTCSessionStatusChanged(long token, int status) {
            if (null != listener) {
                listener.onFTCSessionStatusChanged(token, status);
            }
        }

        @Override
        public void onFileTransStatusChanged(String fileId, int status) {
            if (null != listener) {
                listener.onFileTransStatusChanged(fileId, status);
            }
        }

        @Override
        public void onFileTransferProgress(String fileId, long current, long total, long bytesPerSec) {
            if (null != listener) {
                listener.onFileTransferProgress(fileId, current, total, bytesPerSec);
            }
        }

        @Override
        public void onFileTransferDone(String fileId) {
            if (null != listener) {
                listener.onFileTransferDone(fileId);
            }
        }

        @Override
        public void onFileTransferFailed(String fileId, int errorCode, String errorContent) {
            if (null != listener) {
                listener.onFileTransferFailed(fileId, errorCode, errorContent);
            }
        }

        @Override
        public void onFileOpResult(long transactionId, int opCode, int errorCode) {
            if (null != listener) {
                listener.onFileOpResult(transactionId, opCode, errorCode);
            }
        }

        /**
         * The parameter keeps its capitalised name Status, as in the interface.
         */
        @Override
        public void onFileCmdStatusChanged(@CommandStatus.Definition int Status) {
            if (null != listener) {
                listener.onFileCmdStatusChanged(Status);
            }
        }
    }
}
