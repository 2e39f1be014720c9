/*
 * Runs file-transfer work on one shared executor while keeping a separate cancellable queue of
 * tasks for each session. submit creates the executor and the session's queue on demand, then
 * hands the task to that queue, which submits it to the executor and records its Future. shutdown
 * cancels and drops one session's queue and shuts the executor down once no session queues remain;
 * the next submit builds a fresh executor. Every static entry point is synchronized on the class,
 * so the map and executor field change under one lock.
 */
package com.galsario.file;

import com.galsario.remote.ExecutorFactory;
import com.galsario.remote.LongStrings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileExecutorRegistry {
    private final static Logger log = LoggerFactory.getLogger("ST-File");

    /**
     * Shared by all sessions and replaced lazily by getExecutor after it has been shut down or
     * terminated.
     */
    private static ExecutorService executor;

    /**
     * Keyed by session id; an entry lives from the first submit for that id until shutdown removes
     * it.
     */
    private static final Map<Long, SessionTaskQueue> sessionQueues = new HashMap<>();

    public static synchronized void submit(long sessionId, Runnable task) {
        ExecutorService ex = getExecutor();
        SessionTaskQueue queue = sessionQueues.get(sessionId);
        if (queue == null) {
            queue = new SessionTaskQueue();
            sessionQueues.put(sessionId, queue);
        }
        queue.submit(ex, task);
    }

    public static synchronized ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = ExecutorFactory.newExecutor(ExecutorFactory.ExecutorType.FILE_TRANSFER);
        }
        return executor;
    }

    public static synchronized void shutdown(long sessionId) {
        log.debug("[FileTransfer-{}] executor shutdown", LongStrings.toUnsignedString(sessionId));
        SessionTaskQueue queue = sessionQueues.get(sessionId);
        if (queue != null) {
            queue.cancel();
            sessionQueues.remove(sessionId);
        }
        // The executor is shut down only when this was the last session, so other sessions' tasks
        // keep running.
        if (sessionQueues.isEmpty() && executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    public static class SessionTaskQueue {
        private final List<Future<?>> futures = new ArrayList<>();
        /**
         * Volatile because the flag is read on the worker thread inside the task wrapper without
         * taking this queue's lock.
         */
        private volatile boolean cancelled = false;

        public synchronized void cancel() {
            cancelled = true;
            for (Future<?> future : futures) {
                future.cancel(true);
            }
            futures.clear();
        }

        public synchronized void submit(ExecutorService executor, Runnable runnable) {
            if (cancelled) {
                return;
            }

            Future<?> future = executor.submit(() -> {
                // Covers a task that was queued before cancel ran but had not started yet: it
                // becomes a no-op instead of running.
                if (!cancelled) {
                    runnable.run();
                }
            });
            // Prunes finished futures on every submit so the list holds only pending or running
            // tasks for cancel to interrupt.
            futures.removeIf(Future::isDone);
            futures.add(future);
        }
    }
}
