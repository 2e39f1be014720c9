// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Where tasks run their requests. */
public final class FulongExecutors {
    private static int maxThreads = 8;
    private static Executor executor;
    private static boolean own;

    private FulongExecutors() {
    }

    public static synchronized void setMaxThreads(int threads) {
        maxThreads = threads;
        if (own) {
            ((ExecutorService) executor).shutdown();
            executor = null;
            own = false;
        }
    }

    public static synchronized void setExecutor(Executor e) {
        if (own) ((ExecutorService) executor).shutdown();
        executor = e;
        own = false;
    }

    public static synchronized Executor get() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(maxThreads);
            own = true;
        }
        return executor;
    }
}
