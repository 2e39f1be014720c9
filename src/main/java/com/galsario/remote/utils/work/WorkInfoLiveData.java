package com.galsario.remote.utils.work;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.UUID;

/**
 * The WorkInfo of whichever request of a chain is current: setWorkId switches to the new
 * request, reset detaches.
 */
public class WorkInfoLiveData extends MediatorLiveData<WorkInfo> {
    private final WorkManager workManager;
    private LiveData<WorkInfo> source;

    public WorkInfoLiveData(WorkManager workManager) {
        this.workManager = workManager;
    }

    /** Whether this follows works of the given manager (a new app instance has a new one). */
    public boolean isOf(WorkManager manager) {
        return workManager == manager;
    }

    public void setWorkId(UUID id) {
        if (source != null) {
            removeSource(source);
        }
        source = workManager.getWorkInfoByIdLiveData(id);
        addSource(source, this::setValue);
    }

    public void reset() {
        if (source != null) {
            removeSource(source);
            source = null;
        }
        setValue(null);
    }
}
