/*
 * Implements FileClient.Client on top of native code. Each command method checks that nativePtr is
 * nonzero and then hands its arguments to a private native method; otherwise it only logs an
 * error. Results come back when native code calls the @Keep callback methods, which log at trace
 * level, except for progress and icons, and forward to the sink set by setSink, if there is one.
 * The static block runs nativeClassInitialize when the class loads, and a failure there is only
 * logged. nativePtr has no Java writer in this class, and @Keep keeps its name so native code can
 * reach it.
 */
package com.galsario.remote.filemanager;

import androidx.annotation.Keep;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileManagerJniImpl implements FileClient.Client {
    static {
        final Logger logger = LoggerFactory.getLogger("ST-FileManager");
        try {
            nativeClassInitialize();
        } catch (Throwable e) {
            logger.warn("Failed to initialize FileManagerJniImpl:\n", e);
        }
    }

    /**
     * Uses the same logger name as the static block, so both write to one log channel.
     */
    private final Logger logger = LoggerFactory.getLogger("ST-FileManager");
    @Keep
    private long nativePtr;

    /**
     * Read again on each callback, so a sink set later receives only events that arrive after the
     * set. Null means events are logged and then dropped.
     */
    private FileClient.FileEventListener sink;

    /**
     * Whether the native peer has been set up.
     */
    private boolean isInitialized() {
        return 0 != nativePtr;
    }

    @Override
    public void startUpload(String jobName, String srcPath, String dstPath, String password) {
        // Every command follows this pattern: with no native peer the call reaches nothing and no
        // callback follows, so callers see only the error log.
        if (isInitialized()) {
            nativeFtcStartUpload(jobName, srcPath, dstPath, password);
        } else {
            logger.error("startUpload --> not initialized");
        }
    }

    @Override
    public void doFileOpMkdir(String jobName, String srcPath) {
        if (isInitialized()) {
            nativeFileOpNewFolder(jobName, srcPath);
        } else {
            logger.error("doFileOpMkdir --> not initialized");
        }
    }

    @Override
    public void cancelFileTransfer(String[] jobNames) {
        if (isInitialized()) {
            // The array is handed to native code as is, with no null or empty check here.
            nativeFtcJobCancelAll(jobNames);
        } else {
            logger.error("cancelFileTransfer --> not initialized");
        }
    }

    @Override
    public void doPathChg(String absPath) {
        if (isInitialized()) {
            nativeFMPathChg(absPath);
        } else {
            logger.error("doPathChg --> not initialized");
        }
    }

    @Override
    public void startDownload(String destPath, String dstFileName, int srcSessionToken, String srcFilePath, String password, String app) {
        if (isInitialized()) {
            // Arguments are forwarded positionally, in the order they were received.
            nativeFtcStartDownload(destPath, dstFileName, srcSessionToken, srcFilePath, password, app);
        } else {
            logger.error("startDownload --> not initialized");
        }
    }

    @Override
    public void getLinkList(int rootId, short count, short offset) {
        if (isInitialized()) {
            nativeFMGetLinkList(rootId, count, offset);
        } else {
            logger.error("getLinkList --> not initialized");
        }
    }

    @Override
    public void doFileOpDelete(String srcPath, short[] sequence) {
        if (isInitialized()) {
            nativeFileOpDelete(srcPath, sequence);
        } else {
            logger.error("doFileOpDelete --> not initialized");
        }
    }

    @Override
    public void cancelFileTransfer(String jobName) {
        if (isInitialized()) {
            nativeFtcJobCancel(jobName);
        } else {
            logger.error("cancelFileTransfer --> not initialized");
        }
    }

    @Override
    public void doFileOpCopyMv(String srcPath, String dstPath, short[] sequence, boolean isMove) {
        if (isInitialized()) {
            nativeFileOpCopyMv(srcPath, dstPath, sequence, isMove);
        } else {
            logger.error("doFileOpCopyMv --> not initialized");
        }
    }

    @Override
    public void getFileList(String pathId) {
        if (isInitialized()) {
            nativeFMGetFileList(pathId);
        } else {
            logger.error("getFileList --> not initialized");
        }
    }

    @Override
    public void resumeJob(String jobName) {
        if (isInitialized()) {
            nativeFtcJobResume(jobName);
        } else {
            logger.error("resumeJob --> not initialized");
        }
    }

    @Override
    public void doFileOpRename(String srcPath, String newName, short sequence) {
        if (isInitialized()) {
            nativeFileOpRename(srcPath, newName, sequence);
        } else {
            logger.error("doFileOpRename --> not initialized");
        }
    }

    @Override
    public void getRootList() {
        if (isInitialized()) {
            // Takes no arguments; the answer, if any, arrives through onGetRootList.
            nativeFMGetRootList();
        } else {
            logger.error("getRootList --> not initialized");
        }
    }

    @Override
    public void pauseJob(String jobName) {
        if (isInitialized()) {
            nativeFtcJobPause(jobName);
        } else {
            logger.error("pauseJob --> not initialized");
        }
    }


    // Callback from JNI
    @Keep
    @Override
    public void onFTCSessionStatusChanged(long token, int status) {
        logger.trace("");

        if (null != sink) {
            sink.onFTCSessionStatusChanged(token, status);
        }
    }

    @Keep
    @Override
    public void onFileCmdStatusChanged(@FileClient.CommandStatus.Definition int status) {
        logger.trace("");

        if (null != sink) {
            sink.onFileCmdStatusChanged(status);
        }
    }

    @Keep
    @Override
    public void onFileOpResult(long transactionId, int opCode, int errorCode) {
        // slf4j fills the {} placeholders only when trace is enabled, so the log costs little
        // otherwise.
        logger.trace("tid:{}, type:{}, error:{}", transactionId, opCode, errorCode);

        if (null != sink) {
            sink.onFileOpResult(transactionId, opCode, errorCode);
        }
    }

    @Keep
    @Override
    public void onFileTransStatusChanged(String fileId, @FileClient.TransferStatus.Definition int status) {
        logger.trace("fileId:{}, status:{}", fileId, status);

        if (null != sink) {
            sink.onFileTransStatusChanged(fileId, status);
        }
    }

    @Keep
    @Override
    public void onFileTransferDone(String fileId) {
        logger.trace("");

        if (null != sink) {
            sink.onFileTransferDone(fileId);
        }
    }

    @Keep
    @Override
    public void onFileTransferFailed(String fileId, int errorCode, String errorContent) {
        logger.trace("");

        if (null != sink) {
            sink.onFileTransferFailed(fileId, errorCode, errorContent);
        }
    }

    @Keep
    @Override
    public void onFileTransferProgress(String fileId, long totalBytes, long currentBytes, long bytesPerSec) {

        // The only transfer callback with no trace log, which keeps frequent progress updates out
        // of the log.
        if (null != sink) {
            sink.onFileTransferProgress(fileId, totalBytes, currentBytes, bytesPerSec);
        }
    }

    @Keep
    @Override
    public void onGetFileIconList(FileClient.FileIcon[] icons) {
        // Icons are forwarded without logging; FileIcon has no toString, so logging them would add
        // nothing.
        if (null != sink) {
            sink.onGetFileIconList(icons);
        }
    }

    @Keep
    @Override
    public void onGetFileList(FileClient.FileInfoHeader header, FileClient.FileInfo[] infos) {
        logger.trace("");

        if (null != sink) {
            sink.onGetFileList(header, infos);
        }
    }

    @Keep
    @Override
    public void onGetLinkList(FileClient.RootLinkHeader header, FileClient.FileInfo[] infos) {
        logger.trace("");

        if (null != sink) {
            sink.onGetLinkList(header, infos);
        }
    }

    @Keep
    @Override
    public void onGetRootList(FileClient.RootHeader rootHeader, FileClient.RootLinkInfo[] linkInfos, FileClient.DriveInfo[] driveInfos) {
        // rootHeader is read for the log argument before the sink check, so a null header throws
        // NullPointerException here even when no sink is set.
        logger.trace("Remote FileServer's name:{}", rootHeader.computerName);

        if (null != sink) {
            sink.onGetRootList(rootHeader, linkInfos, driveInfos);
        }
    }

    @Override
    public void setSink(FileClient.FileEventListener sink) {
        // Plain assignment with no synchronisation; passing null stops forwarding.
        this.sink = sink;
    }

    /**
     * Static and called only from the static block above.
     */
    private static native void nativeClassInitialize();

    /**
     * Every native method is resolved from the loaded library when first called; one that was
     * never linked throws UnsatisfiedLinkError at that point.
     */
    private native void nativeFtcStartUpload(String srcPath, String dstPath, String password, String taskId);

    private native void nativeFileOpNewFolder(String jobName, String srcPath);

    private native void nativeFtcJobCancelAll(String[] jobNames);

    private native void nativeFMPathChg(String path);

    private native void nativeFtcStartDownload(String srcPath, String dstPath, int srcSessionToken, String password, String taskId, String jobName);

    /**
     * The count and offset taken by getLinkList are passed here positionally.
     */
    private native void nativeFMGetLinkList(int rootId, short start, short count);

    private native void nativeFileOpDelete(String srcPath, short[] sequence);

    private native void nativeFtcJobCancel(String jobName);

    private native void nativeFileOpCopyMv(String srcPath, String dstPath, short[] sequence, boolean isMove);

    private native void nativeFMGetFileList(String pathId);

    private native void nativeFtcJobResume(String jobName);

    private native void nativeFileOpRename(String srcPath, String newName, short sequence);

    private native void nativeFMGetRootList();

    private native void nativeFtcJobPause(String jobName);
}
