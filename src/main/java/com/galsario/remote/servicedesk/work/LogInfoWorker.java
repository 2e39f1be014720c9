package com.galsario.remote.servicedesk.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.src.SessionLogTask;
import com.galsario.remote.utils.work.WorkInfoLiveData;

/**
 * Fetches a page of a support session's log or chat (work "log_info").
 */
public class LogInfoWorker extends FulongWorker {
    /** Hands the backend context to each new worker; set by whoever enqueues the work. */
    public static volatile Initializer<LogInfoWorker> logInitializer;
    private static WorkInfoLiveData workLiveData;

    public LogInfoWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static synchronized WorkInfoLiveData getWorkLiveData(WorkManager workManager) {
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
        Initializer<LogInfoWorker> init = logInitializer;
        if (init != null) {
            init.init(this);
        }
    }

    @Override
    protected FulongTask createTask(FulongContext context, Params params) {
        return new SessionLogTask(context, params.teamId, params.sessionId, params.type, params.startLogTime, params.endLogTime, params.sessionUid, params.draw, params.startId);
    }

    @Override
    protected Object getResult(FulongTask task) {
        // As a ChatListResult, so a page handed over through the cache reads like one sent as JSON.
        return com.galsario.remote.utils.json.GsonHolder.get().fromJson(((SessionLogTask) task).getResult(), com.galsario.remote.servicedesk.ChatListResult.class);
    }
}
