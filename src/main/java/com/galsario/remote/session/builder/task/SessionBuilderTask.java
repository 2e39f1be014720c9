/*
 * Base class for one step of session setup. A subclass runs its step in execute and brackets the
 * work with doStart and doStop, which switch the idle flag, time the run and store the result. A
 * listener decides through canRun whether the step may run, and hears through onTaskEnd when it
 * ends. When a step stops it also records the fullscreen setting and calls onReport; on a first
 * connection that ended with an error it also calls onErrorResult. Both hooks are empty here.
 */
package com.galsario.remote.session.builder.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.SessionStateBuilder;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.utils.AuthBuilderUtils;
import com.galsario.remote.utils.CategoryUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SessionBuilderTask {
    private final Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");

    /**
     * True before doStart and after doStop; a second doStart or doStop in a row is skipped.
     */
    private boolean idle = true;
    private boolean result;

    private long startTime;
    private long endTime;
    private long duration;

    private final TaskListener listener;

    public SessionBuilderTask(TaskListener listener) {
        this.listener = listener;
    }

    public interface TaskListener {

        /**
         * @return true if the task is allowed to run
         */
        boolean allowRun(@NonNull SessionBuilderTask task);

        void onTaskEnd(@NonNull SessionBuilderTask task, boolean success);

    }

    /**
     * Without a listener the task is never allowed to run.
     */
    protected final boolean canRun() {
        if (listener != null) {
            return listener.allowRun(this);
        }
        return false;
    }

    /**
     * Calls made while the task is already running are ignored, so the first start time is kept.
     */
    protected final void doStart(@NonNull TaskContext context) {
        logger.trace("isIdle:{}", this.idle);
        if (!this.idle) {
            logger.warn("[{}] doStart skipped, has already started", getName());
            return;
        }

        setIdle(false);
        startTime = System.currentTimeMillis();
    }

    /**
     * Ignored if the task is not running. Duration is end time minus start time in wall-clock
     * milliseconds; for example, a start at 1000 and a stop at 1450 give 450. The listener is told
     * last, after tracking.
     */
    protected final void doStop(@NonNull TaskContext context, boolean result) {
        logger.trace("mIsIdle:{}", this.idle);
        if (this.idle) {
            logger.warn("[{}] doStop skipped, has already stopped", getName());
            return;
        }

        setIdle(true);
        setResult(result);
        endTime = System.currentTimeMillis();
        setDuration(endTime - startTime);
        this.trackState(context.getSessionState(), context.getErrorType(), context.getServerBean(), context.getConnectionInfo(), context.isReconnect());

        if (listener != null) {
            listener.onTaskEnd(this, result);
        }
    }

    protected static boolean isCancelled(@Nullable SessionBuilder.ConnectError errorType) {
        return SessionBuilder.ConnectError.ERROR_CONNECT_BUILDER_CANCEL == errorType;
    }

    /**
     * A null error counts as no error.
     */
    protected static boolean isNoError(@Nullable SessionBuilder.ConnectError errorType) {
        return errorType == null || SessionBuilder.ConnectError.ERROR_NONE == errorType;
    }

    protected final void setIdle(boolean isIdle) {
        if (idle != isIdle) {
            idle = isIdle;
            logger.trace("ConnState Change Idle status --> {}", isIdle);
        }
    }

    private void setResult(boolean result) {
        if (this.result != result) {
            this.result = result;
            logger.trace("ConnState Change result --> {}", result);
        }
    }

    private void setDuration(long duration) {
        this.duration = duration;
    }

    public final boolean getResult() {
        return result;
    }

    public final long getDuration() {
        return duration;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final long getEndTime() {
        return endTime;
    }

    public final boolean isIdle() {
        return idle;
    }

    /**
     * Fullscreen and onReport run on every stop. onErrorResult runs only when the session is not
     * reconnecting and the error is anything other than ERROR_NONE.
     */
    private void trackState(@NonNull SessionStateBuilder sessionState, @NonNull SessionBuilder.ConnectError errorType, @Nullable ServerBean serverBean, @NonNull SessionConfig info, boolean isReconnect) {
        if (errorType == null || SessionBuilder.ConnectError.ERROR_CONNECT_BUILDER_CANCEL == errorType) {
            logger.trace("ConnState skip tracking, no match error type:{}", errorType);
        }
        sessionState.setFullScreen(info.fullScreen);
        onReport(sessionState, serverBean);

        if (!isReconnect) {
            if (SessionBuilder.ConnectError.ERROR_NONE != errorType) {
                onErrorResult(sessionState, errorType, serverBean);
            }
        }
    }

    protected void onReport(@NonNull SessionStateBuilder sessionState, @NonNull ServerBean serverBean) {

    }

    protected void onErrorResult(@NonNull SessionStateBuilder sessionState, @NonNull SessionBuilder.ConnectError errorType, @Nullable ServerBean serverBean) {

    }

    /**
     * An RMM category takes priority over share; any other category falls back to SPID.
     */
    public static AuthBuilderUtils.Builder.AuthType getAuthType(@NonNull ServerBean serverBean) {
        if (CategoryUtils.isRmm(serverBean.getCategory())) {
            return AuthBuilderUtils.Builder.AuthType.AUTH_RMM;
        } else if (CategoryUtils.isShare(serverBean.getCategory())) {
            return AuthBuilderUtils.Builder.AuthType.AUTH_SHARE;
        } else {
            return AuthBuilderUtils.Builder.AuthType.AUTH_SPID;
        }
    }

    /**
     * Cancel task event
     */
    public abstract void cancel();

    /**
     * Execute task event
     */
    public abstract void execute(TaskContext taskContext);

    public abstract String getName();

    /**
     * Empty hook for subclasses to override.
     */
    public void onReset() {

    }
}
