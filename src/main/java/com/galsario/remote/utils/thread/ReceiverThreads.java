package com.galsario.remote.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The app-wide executor for receivers and background jobs; RemoteApp sets it at start. */
public final class ReceiverThreads {
    private static volatile ExecutorService executor;

    private ReceiverThreads() {
    }

    public static void setExecutor(ExecutorService executorService) {
        executor = executorService;
    }

    private static ExecutorService executor() {
        ExecutorService e = executor;
        if (e == null) {
            synchronized (ReceiverThreads.class) {
                if (executor == null) {
                    executor = Executors.newCachedThreadPool();
                }
                e = executor;
            }
        }
        return e;
    }

    /** Runs the task under the given thread name, restoring the pool thread's name after. */
    public static Future<?> submit(Runnable task, String name) {
        return executor().submit(() -> {
            Thread t = Thread.currentThread();
            String old = t.getName();
            t.setName(name);
            try {
                task.run();
            } finally {
                t.setName(old);
            }
        });
    }

    public static Future<?> start(Runnable receiver) {
        return executor().submit(receiver);
    }
}
