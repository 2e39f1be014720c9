// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

/** Runs a task on the calling (worker) thread and returns its status. */
public class TaskExecutor {
    private final FulongTask task;

    public TaskExecutor(FulongTask task) {
        this.task = task;
    }

    /** Throws when the calling thread was interrupted before or while the task ran. */
    public int execute() throws InterruptedException {
        if (Thread.interrupted()) throw new InterruptedException();
        final int status = task.run();
        if (Thread.interrupted()) throw new InterruptedException();
        return status;
    }
}
