package com.galsario.remote.session.filemanger.mvvm.model;

/**
 * Outcome of a file operation; opType is the FileClient.FileOpCode (3 rename, 4 delete, 5 new
 * folder).
 */
public class FileOpResult {
    public final int opType;
    public final int errorCode;

    public FileOpResult(int opType, int errorCode) {
        this.opType = opType;
        this.errorCode = errorCode;
    }
}
