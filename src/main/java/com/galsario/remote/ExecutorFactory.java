package com.galsario.remote;

import com.galsario.remote.utils.ExecutorBuilder;
import com.galsario.remote.utils.SystemInfo;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorFactory {
    public enum ExecutorType {
        /**
         * Executor for fulong API service
         */
        FULONG,
        /**
         * Executor for tracking usage
         */
        TRACKING,
        /**
         * Executor for general purpose usage
         */
        APP,
        FILE_TRANSFER,
    }

    /**
     * Switching on a null type throws NullPointerException. Every enum constant has a case here.
     */
    public static ExecutorService newExecutor(ExecutorFactory.ExecutorType type) {
        ExecutorService executor = null;
        switch (type) {
            case FULONG:
                executor = newFulongExecutor();
                break;

            case TRACKING:
                executor = newTrackingExecutor();
                break;

            case APP:
                executor = newAppExecutor();
                break;
            case FILE_TRANSFER:
                executor = newFileTransferExecutor();
        }
        return executor;
    }

    /**
     * Executor for app tasks, handing tasks off directly through a {@link SynchronousQueue}
     * instead of holding them in a queue. Tasks beyond the maximum pool size cannot be queued.
     */
    private static ExecutorService newAppExecutor() {
        SynchronousQueue<Runnable> queue = new SynchronousQueue<>();
        ExecutorBuilder builder = new ExecutorBuilder();
        // Math.max makes 64 a floor, not a cap. With 40 CPUs the maximum is 80. With core size 0
        // and a SynchronousQueue, each task needs a free or new thread up to that maximum.
        int cpuCount = Math.max(2 * SystemInfo.getCpuCount(), 64);
        builder.setKeepAliveTime(30);
        builder.setCorePoolSize(0);
        builder.setMaxPoolSize(cpuCount);
        return builder.build(queue);
    }

    private static ExecutorService newFileTransferExecutor() {
        final int MAX_TRANSFER_COUNT = 4;
        // Core equals maximum, so this is a fixed pool of 4 threads. The unbounded
        // LinkedBlockingQueue makes further transfers wait instead of being rejected. Core threads
        // do not time out by default, so the 5 second keep-alive does not shrink the pool.
        return new ThreadPoolExecutor(MAX_TRANSFER_COUNT, MAX_TRANSFER_COUNT,
                5L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Executor for fulong API tasks with a bounded fair queue of 16 tasks.
     */
    private static ExecutorService newFulongExecutor() {
        ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(16, true);
        ExecutorBuilder builder = new ExecutorBuilder();
        builder.setKeepAliveTime(60);
        builder.setCorePoolSize(0);
        // The floor is 8 threads. With 2 CPUs the maximum is 8, and with 8 CPUs it is 16.
        builder.setMaxPoolSize(Math.max(2 * SystemInfo.getCpuCount(), 8));
        return builder.build(queue);
    }

    /**
     * Single thread executor for tracking tasks.
     * Maximum pool size 1 and a bounded queue of 8 that discards the oldest queued task when full.
     */
    private static ExecutorService newTrackingExecutor() {
        ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(8, true);
        // When the 8-slot queue is full, the oldest queued task is dropped and no exception
        // reaches the submitter.
        RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardOldestPolicy();
        ExecutorBuilder builder = new ExecutorBuilder();
        builder.setKeepAliveTime(30);
        builder.setCorePoolSize(1);
        builder.setMaxPoolSize(1);
        return builder.buildWithHandler(queue, handler);
    }
}
