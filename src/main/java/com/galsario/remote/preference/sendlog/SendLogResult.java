/*
 * Describes how an upload ended: result 0 with a log id on success, 1 with an error code on upload
 * failure, -1 on cancel, and 100 or 101 for lookup or authentication failure. Only the two factory
 * methods attach the LogFileInfo task.
 */
package com.galsario.remote.preference.sendlog;

import com.galsario.remote.OperationResult;
import com.galsario.remote.utils.log.LogFileInfo;

public class SendLogResult extends OperationResult {
    public static final int CODE_LOOKUP_FAILED = 100;
    public static final int CODE_UPLOAD_FAILED = 101;

    /**
     * Boxed, so it stays null unless ofUploadTask sets it.
     */
    private Integer code;

    private String logId;

    private LogFileInfo task;

    public SendLogResult(int result) {
        super(result);
    }

    public static SendLogResult ofUploadTask(Integer code, LogFileInfo task) {
        SendLogResult result = new SendLogResult(1);
        result.code = code;
        result.task = task;
        return result;
    }

    public static SendLogResult ofLogId(String logId, LogFileInfo task) {
        SendLogResult result = new SendLogResult(0);
        result.logId = logId;
        result.task = task;
        return result;
    }

    public Integer getCode() {
        return code;
    }

    public String getLogId() {
        return logId;
    }

    public LogFileInfo getTask() {
        return task;
    }
}
