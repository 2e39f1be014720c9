// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Where tasks run their requests. */
public final class FulongExecutors {
    private static int maxThreads = 8;
    private static Executor executor;

    private FulongExecutors() {
    }

    public static synchronized void setMaxThreads(int threads) {
        maxThreads = threads;
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
            executor = null;
        }
    }

    public static synchronized void setExecutor(Executor e) {
        executor = e;
    }

    public static synchronized Executor get() {
        if (executor == null) executor = Executors.newFixedThreadPool(maxThreads);
        return executor;
    }
}
