/*
 * Executor that can also report whether tasks are still waiting to run.
 */
package androidx.work.impl.utils.taskexecutor;

import java.util.concurrent.Executor;

public interface a_2 extends Executor {
    public boolean hasPendingTasks();
}
