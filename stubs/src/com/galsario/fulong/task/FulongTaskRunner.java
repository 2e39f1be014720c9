// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

/** Starts a task and lets a worker thread wait for its status. */
public class FulongTaskRunner {
    private final FulongTask task;

    public FulongTaskRunner(FulongTask task) {
        this.task = task;
    }

    public void setCallback(FulongTask.Callback callback) { task.setCallback(callback); }

    public void start() { task.start(); }

    public int waitForResult() throws InterruptedException { return task.await(); }

    public void cancel() { task.cancel(); }

    public FulongTask getTask() { return task; }
}
