/*
 * Fluent builder for a ThreadPoolExecutor: the setters only store sizes and keep-alive, and each
 * build call creates a new pool from them with the given queue, so one builder can make several
 * pools.
 */
package com.galsario.remote.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorBuilder {
    private int corePoolSize;
    /**
     * With the defaults (core 0, max 1, keep-alive 0) tasks still run, because execute starts a
     * worker when none exists; that single thread ends as soon as it finds the queue empty.
     */
    private int maxPoolSize = 1;
    private long keepAliveSeconds;

    public ExecutorBuilder setCorePoolSize(int corePoolSize) {
        this.corePoolSize = corePoolSize;
        return this;
    }

    public ExecutorBuilder setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
        return this;
    }

    /** Seconds an idle thread above the core size lives. */
    public ExecutorBuilder setKeepAliveTime(long seconds) {
        this.keepAliveSeconds = seconds;
        return this;
    }

    public ExecutorService build(BlockingQueue<Runnable> queue) {
        return new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, queue);
    }

    public ExecutorService buildWithHandler(BlockingQueue<Runnable> queue, RejectedExecutionHandler handler) {
        return new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, queue, handler);
    }
}
