// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

/** Runs a task on the calling (worker) thread and returns its status. */
public class TaskExecutor {
    private final FulongTask task;

    public TaskExecutor(FulongTask task) {
        this.task = task;
    }

    public int execute() {
        return task.run();
    }
}
