package com.galsario.remote.tracking;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.galsario.remote.tracking.worker.TrackingWorker;

import java.util.concurrent.TimeUnit;

/**
 * Queues one TrackingWorker run per record; the record's parameters travel as KEY_PARAM.
 */
public class TrackingSender {
    public void send(@NonNull TrackingEvent event, @NonNull WorkManager workManager) {
        final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(TrackingWorker.class)
                .setInputData(new Data.Builder().putString(TrackingWorker.KEY_PARAM, event.toString()).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .addTag("tracking")
                .build();
        workManager.enqueue(request);
    }
}
