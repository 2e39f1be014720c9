/*
 * Runs a task on the shared ReceiverThreads pool under the given thread name and returns its
 * Future.
 */
package com.galsario.remote.utils.thread;

import java.util.concurrent.Future;

public final class Threads {
    private Threads() {
    }

    public static Future<?> execute(Runnable task, String name) {
        return ReceiverThreads.submit(task, name);
    }
}
