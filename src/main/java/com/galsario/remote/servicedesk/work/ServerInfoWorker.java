/*
 * Plugs the session computer-info task into FulongWorker. initialize runs the static initializer
 * to supply the backend context, createTask builds a SessionServerInfoTask, and getResult hands
 * its result to encoding. Static helpers let the UI watch this work through one shared
 * WorkInfoLiveData and pick up a result that WorkResultParser kept in memory.
 */
package com.galsario.remote.servicedesk.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.src.SessionServerInfoTask;
import com.galsario.remote.utils.work.WorkInfoLiveData;

/**
 * Fetches the computer of a support session (work "server_info").
 */
public class ServerInfoWorker extends FulongWorker {
    /** Hands the backend context to each new worker; set by whoever enqueues the work. */
    public static volatile Initializer<ServerInfoWorker> initializer;
    /**
     * One per worker class, created lazily and replaced when isOf reports it belongs to a
     * different WorkManager.
     */
    private static WorkInfoLiveData workLiveData;

    public ServerInfoWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * synchronized so concurrent callers share one instance instead of each creating their own.
     */
    public static synchronized WorkInfoLiveData getWorkLiveData(WorkManager workManager) {
        if (workLiveData == null || !workLiveData.isOf(workManager)) {
            workLiveData = new WorkInfoLiveData(workManager);
        }
        return workLiveData;
    }

    /**
     * The entry is removed on read, so a second call with the same key returns null.
     */
    public static Object readCachedResult(String key) {
        return WorkResultParser.takeCached(key);
    }

    @Override
    protected void initialize() {
        // Read once into a local, so a change to the volatile field between the null check and the
        // call cannot lead to a null dereference.
        Initializer<ServerInfoWorker> init = initializer;
        if (init != null) {
            init.init(this);
        }
    }

    @Override
    protected FulongTask createTask(FulongContext context, Params params) {
        // Uses only teamId and sessionId from Params; the other fields are ignored.
        return new SessionServerInfoTask(context, params.teamId, params.sessionId);
    }

    @Override
    protected Object getResult(FulongTask task) {
        // The cast holds because the task passed here is the one createTask built.
        return ((SessionServerInfoTask) task).getResult();
    }
}
