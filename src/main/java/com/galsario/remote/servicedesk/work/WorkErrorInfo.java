package com.galsario.remote.servicedesk.work;

import androidx.work.Data;

/**
 * Why a service-desk work failed: the task's status (resultCode), the server's error code and
 * message, carried in the work's output data.
 */
public class WorkErrorInfo {
    private static final String KEY_RESULT = "result_code";
    private static final String KEY_ERROR = "error_code";
    private static final String KEY_MESSAGE = "error_message";

    public final int resultCode;
    public final int errorCode;
    public final String message;

    private WorkErrorInfo(int resultCode, int errorCode, String message) {
        this.resultCode = resultCode;
        this.errorCode = errorCode;
        this.message = message;
    }

    public static WorkErrorInfo from(Data data) {
        return new WorkErrorInfo(data.getInt(KEY_RESULT, -1), data.getInt(KEY_ERROR, 0), data.getString(KEY_MESSAGE));
    }

    public static Data toData(int resultCode, int errorCode, String message) {
        return new Data.Builder().putInt(KEY_RESULT, resultCode).putInt(KEY_ERROR, errorCode)
                .putString(KEY_MESSAGE, message).build();
    }
}
