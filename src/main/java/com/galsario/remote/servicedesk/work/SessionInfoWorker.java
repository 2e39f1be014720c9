/*
 * Connects the support-session detail task to FulongWorker. The static initializer supplies the
 * context in initialize, createTask builds a SupportSessionTask from team and session, and
 * getResult returns its result. One WorkInfoLiveData per WorkManager lets the UI observe the work,
 * and readCachedResult picks up a result that was too large to travel inline.
 */
package com.galsario.remote.servicedesk.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.src.SupportSessionTask;
import com.galsario.remote.utils.work.WorkInfoLiveData;

/**
 * Fetches one support session (work "ss_info").
 */
public class SessionInfoWorker extends FulongWorker {
    /** Hands the backend context to each new worker; set by whoever enqueues the work. */
    public static volatile Initializer<SessionInfoWorker> initializer;
    /**
     * Created on first request and rebuilt when isOf says it was made for another WorkManager.
     */
    private static WorkInfoLiveData workLiveData;

    public SessionInfoWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * synchronized keeps two first callers from creating separate instances.
     */
    public static synchronized WorkInfoLiveData getWorkLiveData(WorkManager workManager) {
        if (workLiveData == null || !workLiveData.isOf(workManager)) {
            workLiveData = new WorkInfoLiveData(workManager);
        }
        return workLiveData;
    }

    /**
     * Takes the result out of the in-memory cache, so each key yields its object once.
     */
    public static Object readCachedResult(String key) {
        return WorkResultParser.takeCached(key);
    }

    @Override
    protected void initialize() {
        // Copying the volatile field first means the null check and the call see the same value.
        Initializer<SessionInfoWorker> init = initializer;
        if (init != null) {
            init.init(this);
        }
    }

    @Override
    protected FulongTask createTask(FulongContext context, Params params) {
        // Needs only the team and session id; the other Params fields are not read.
        return new SupportSessionTask(context, params.teamId, params.sessionId);
    }

    @Override
    protected Object getResult(FulongTask task) {
        // The cast matches the type createTask returns for this worker.
        return ((SupportSessionTask) task).getResult();
    }
}
