package com.galsario.remote.fulong;

import com.galsario.fulong.task.FulongTask;

/**
 * Task callback that first reports a failed task to FulongHelper (so that a refused authorization
 * reaches the signed-in session) and then hands the result to the wrapped callback, if any.
 */
public class ConcurrentSessionCallback implements FulongTask.Callback {
    private final FulongTask.Callback callback;

    public ConcurrentSessionCallback() {
        this(null);
    }

    public ConcurrentSessionCallback(FulongTask.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(FulongTask task, int status, boolean finished) {
        if (finished && status == FulongTask.STATUS_FAILED && task.getError() != null) {
            FulongHelper.getInstance().onTaskError(task.getName(), task.getError().getErrorCode());
        }
        if (callback != null) {
            callback.onResult(task, status, finished);
        }
    }
}
