/*
 * Adapts the channel's session-list task to FulongWorker. initialize runs the static initializer
 * for the backend context, and createTask builds an SsListTask from team and channel. getResult
 * returns the list for WorkResultParser to encode, and the static helpers share a WorkInfoLiveData
 * and read results parked in memory.
 */
package com.galsario.remote.servicedesk.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.src.SsListTask;
import com.galsario.remote.utils.work.WorkInfoLiveData;

/**
 * Fetches the support sessions of a channel (work "ss_list").
 */
public class SsListWorker extends FulongWorker {
    /** Hands the backend context to each new worker; set by whoever enqueues the work. */
    public static volatile Initializer<SsListWorker> initializer;
    /**
     * Lazily created, one per worker class, and swapped when isOf reports another WorkManager.
     */
    private static WorkInfoLiveData workLiveData;

    public SsListWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * synchronized so callers racing on the first request receive the same instance.
     */
    public static synchronized WorkInfoLiveData getWorkLiveData(WorkManager workManager) {
        if (workLiveData == null || !workLiveData.isOf(workManager)) {
            workLiveData = new WorkInfoLiveData(workManager);
        }
        return workLiveData;
    }

    /**
     * Removes what it returns; calling it again with that key gives null.
     */
    public static Object readCachedResult(String key) {
        return WorkResultParser.takeCached(key);
    }

    @Override
    protected void initialize() {
        // A local copy keeps the check and the call on the same value of the volatile field.
        Initializer<SsListWorker> init = initializer;
        if (init != null) {
            init.init(this);
        }
    }

    @Override
    protected FulongTask createTask(FulongContext context, Params params) {
        // Reads only teamId and channelId from Params.
        return new SsListTask(context, params.teamId, params.channelId);
    }

    @Override
    protected Object getResult(FulongTask task) {
        // The cast relies on createTask having built an SsListTask.
        return ((SsListTask) task).getResult();
    }
}
