// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import android.os.Handler;
import android.os.Looper;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.NetworkState;
import com.galsario.fulong.cloud.LocalCloud;
import com.galsario.fulong.executor.FulongExecutors;
import com.galsario.fulong.response.FulongResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * One backend request. start()/execute() run it on the library's executor and report the final
 * status to the callbacks on the main thread: 2 = success, 3 = failed, 4 = cancelled.
 */
public abstract class FulongTask {
    public static final int STATUS_RUNNING = 1, STATUS_SUCCESS = 2, STATUS_FAILED = 3, STATUS_CANCELLED = 4;
    /** Code of a request the cloud stand-in does not serve. */
    public static final int CODE_UNSUPPORTED = 40400;

    public interface Callback {
        void onResult(FulongTask task, int status, boolean finished);
    }

    public interface TaskListener {
        void onTaskResult(FulongTask task, int result, boolean completed);
    }

    protected final FulongContext context;
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private volatile TaskListener taskListener;
    private final ConnectTask connectTask = new ConnectTask();
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile FulongResponse response;
    private volatile FulongError error;
    private volatile TaskException exception;
    private volatile int status = STATUS_RUNNING;
    private volatile boolean cancelled;

    protected FulongTask(FulongContext context) {
        this.context = context;
    }

    /** Does the request against the cloud; returns a status, after ok()/fail() set the outcome. */
    protected abstract int request(LocalCloud cloud) throws Exception;

    protected int ok(Object data) {
        connectTask.setResult(0, null);
        response = new FulongResponse(0, null, data, null);
        return STATUS_SUCCESS;
    }

    protected int fail(int code, String message) {
        connectTask.setResult(code, message);
        error = new FulongError(code, message);
        response = new FulongResponse(code, message, null, null);
        return STATUS_FAILED;
    }

    protected int unsupported() {
        return fail(CODE_UNSUPPORTED, getClass().getSimpleName() + " is not served by the cloud stand-in");
    }

    /** The session token of the context, or null after fail() when it is not signed in. */
    protected String token(LocalCloud cloud) {
        String token = context == null ? null : context.getAuth().getToken();
        if (token == null || cloud.account(token) == null) {
            fail(LocalCloud.ERR_AUTH, "not signed in");
            if (context != null) context.getAuth().onRejected(getClass().getSimpleName(), LocalCloud.ERR_AUTH);
            return null;
        }
        return token;
    }

    public void setCallback(Callback callback) {
        callbacks.clear();
        if (callback != null) callbacks.add(callback);
    }

    public void addCallback(Callback callback) {
        if (callback != null) callbacks.add(callback);
    }

    public void setTaskListener(TaskListener listener) { taskListener = listener; }

    public void execute(Callback callback) {
        setCallback(callback);
        start();
    }

    public void execute() { start(); }

    public void start() {
        FulongExecutors.get().execute(() -> {
            final int s = run();
            new Handler(Looper.getMainLooper()).post(() -> deliver(s));
        });
    }

    /** Runs the request on the calling thread and returns its status; no callback is told. */
    int run() {
        int s;
        if (cancelled) {
            s = STATUS_CANCELLED;
        } else if (!NetworkState.getInstance().isAvailable()) {
            s = fail(-1, "network unavailable");
        } else {
            try {
                s = request(LocalCloud.get());
            } catch (Exception e) {
                exception = new TaskException(e);
                s = fail(-1, e.toString());
            }
        }
        status = cancelled ? STATUS_CANCELLED : s;
        done.countDown();
        return status;
    }

    private void deliver(int s) {
        if (cancelled) return;
        for (Callback cb : callbacks) cb.onResult(this, s, true);
        TaskListener l = taskListener;
        if (l != null) l.onTaskResult(this, s, true);
    }

    public int await() throws InterruptedException {
        done.await();
        return status;
    }

    public void stop() { cancel(); }

    public void cancel() {
        cancelled = true;
        done.countDown();
    }

    public boolean isCancelled() { return cancelled; }
    public int getStatusCode() { return status; }
    public FulongResponse getResponse() { return response; }
    public FulongError getError() { return error; }
    public int getErrorCode() { return error == null ? 0 : error.getCode(); }
    public String getErrorMessage() { return error == null ? null : error.getMessage(); }
    public TaskException getException() { return exception; }
    public ConnectTask getConnectTask() { return connectTask; }
    /** The backend's answer to the request: code and message. */
    public ConnectTask getStatus() { return connectTask; }
    public FulongContext getContext() { return context; }

    /** The task's name, as logs and error reports show it. */
    public String getName() { return getClass().getSimpleName(); }

    /** The backend call the task makes, named like the task. */
    public String getType() { return getName(); }
}
