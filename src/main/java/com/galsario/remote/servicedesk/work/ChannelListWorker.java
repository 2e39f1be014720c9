/*
 * A FulongWorker that runs a ChannelListTask for the team in its params and returns that task's
 * result. A static WorkInfoLiveData, shared by callers on the same WorkManager, exposes the work's
 * state. A static initializer hook sets up each new worker.
 */
package com.galsario.remote.servicedesk.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.src.ChannelListTask;
import com.galsario.remote.utils.work.WorkInfoLiveData;

/**
 * Fetches the channels of a team (work "channel_list").
 */
public class ChannelListWorker extends FulongWorker {
    /** Hands the backend context to each new worker; set by whoever enqueues the work. */
    public static volatile Initializer<ChannelListWorker> initializer;
    private static WorkInfoLiveData workLiveData;

    public ChannelListWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static synchronized WorkInfoLiveData getWorkLiveData(WorkManager workManager) {
        // Rebuilt when it is absent or tied to another WorkManager; synchronized, so concurrent
        // callers share one instance.
        if (workLiveData == null || !workLiveData.isOf(workManager)) {
            workLiveData = new WorkInfoLiveData(workManager);
        }
        return workLiveData;
    }

    public static Object readCachedResult(String key) {
        return WorkResultParser.takeCached(key);
    }

    @Override
    protected void initialize() {
        // Read once into a local, so a concurrent change to null between the check and the call
        // cannot fail.
        Initializer<ChannelListWorker> init = initializer;
        if (init != null) {
            init.init(this);
        }
    }

    @Override
    protected FulongTask createTask(FulongContext context, Params params) {
        // Only teamId is taken from params.
        return new ChannelListTask(context, params.teamId);
    }

    @Override
    protected Object getResult(FulongTask task) {
        return ((ChannelListTask) task).getResult();
    }
}
