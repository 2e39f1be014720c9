/*
 * A WorkManager worker that asks the cloud service for a policy, waits for the answer, tags it
 * with this work's id and hands it to each listener registered under that id in one static
 * EventSource. The worker gets its cloud service after construction: the constructor passes itself
 * to the static initializer, which can call setCloudService. A missing service, a null answer or
 * an exception each becomes an error result, so listeners are notified in every case. The work's
 * Result is failure exactly when the policy result reports failure.
 */
package com.galsario.remote.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.galsario.remote.service.CloudServiceApi;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.service.policy.PolicyResult;
import com.galsario.remote.utils.work.InstanceListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches the SRC policy through the cloud service and posts the result, tagged with this work's
 * id, to the listeners registered under that id.
 */
public class PolicySrcWorker extends Worker {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Policy");
    /**
     * A single source shared by all workers; callers find their result only by the work id.
     */
    private static final EventSource EVENT_SOURCE = new EventSource();

    /** Given each new worker (the system creates them, so they get the cloud service here). */
    public static volatile InstanceListener<PolicySrcWorker> initializer;

    private CloudServiceApi cloudService;

    public PolicySrcWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        // Reads the volatile field once, so a concurrent change cannot slip in between the null
        // check and the call.
        final InstanceListener<PolicySrcWorker> init = initializer;
        if (init != null) {
            init.onCreated(this);
        }
    }

    public static EventSource getEventSource() {
        return EVENT_SOURCE;
    }

    public void setCloudService(CloudServiceApi cloudService) {
        this.cloudService = cloudService;
    }

    @NonNull
    @Override
    public Result doWork() {
        PolicyResult<PolicyHolder> result;
        try {
            final FutureTask<PolicyResult<PolicyHolder>> task =
                    cloudService == null ? null : cloudService.requestPolicy(0L);
            // get() blocks this background worker thread until the future completes. An exception
            // from it lands in the catch block below.
            result = task == null ? PolicyResult.error("cloud service not started", null, 0) : task.get();
            if (result == null) {
                result = PolicyResult.error("no policy", null, 0);
            }
        } catch (Exception e) {
            LOG.warn("policy work exception:\n", e);
            result = PolicyResult.error(e.getMessage(), null, 0);
        }
        // The work request's UUID as a string, so listeners must register with that same id string
        // to receive this result.
        result.tag = getId().toString();
        EVENT_SOURCE.fire(result.tag, result);
        return result.isFailed() ? Result.failure() : Result.success();
    }

    /** Input of a policy work; it has no fields yet. */
    public static class Params {
        public static Data toData(Params params) {
            return Data.EMPTY;
        }

        public static class Builder {
            public Params build() {
                return new Params();
            }
        }
    }

    /** Listeners keyed by the work id they wait for. */
    public static class EventSource {
        private final Map<String, List<PropertyChangeListener>> listeners = new HashMap<>();

        public synchronized void addListener(String tag, PropertyChangeListener listener) {
            List<PropertyChangeListener> list = listeners.get(tag);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(tag, list);
            }
            list.add(listener);
        }

        public synchronized void removeListener(String tag, PropertyChangeListener listener) {
            final List<PropertyChangeListener> list = listeners.get(tag);
            if (list != null) {
                list.remove(listener);
                // Drops lists that become empty so ids that are no longer awaited do not stay in
                // the map.
                if (list.isEmpty()) {
                    listeners.remove(tag);
                }
            }
        }

        public synchronized void clear() {
            listeners.clear();
        }

        /**
         * Copies the listeners under the lock and calls them outside it. A listener can then
         * remove itself or register others without a concurrent modification error, and without
         * running while the lock is held.
         */
        void fire(String tag, PolicyResult<?> result) {
            final List<PropertyChangeListener> copy;
            synchronized (this) {
                final List<PropertyChangeListener> list = listeners.get(tag);
                copy = list == null ? new ArrayList<>() : new ArrayList<>(list);
            }
            // The property name is the work id, the old value is null and the new value is the
            // result.
            final PropertyChangeEvent event = new PropertyChangeEvent(this, tag, null, result);
            for (PropertyChangeListener l : copy) {
                l.propertyChange(event);
            }
        }
    }
}
