/*
 * Asks the Fulong service to wake the current server by its MAC uid. execute runs a WakeupTask on
 * a FulongTaskRunner and blocks until it returns a result code. Because isReady accepts every
 * code, the task ends with success whenever the wait finishes without interruption. It ends with
 * failure when the thread is interrupted before or during the wait. cancel has no effect.
 */
package com.galsario.remote.session.builder.task;

import androidx.annotation.NonNull;

import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.FulongTaskRunner;
import com.galsario.fulong.task.WakeupTask;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.fulong.ConcurrentSessionCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnStateWakeup extends SessionBuilderTask {
    private static final Logger log = LoggerFactory.getLogger("ST-SessionBuilder");
    private FulongTaskRunner fetchTask;

    public ConnStateWakeup(TaskListener listener) {
        super(listener);
        log.info("ConnStateDoWakeup");
    }

    @Override
    public void cancel() { }

    @Override
    public void execute(TaskContext context) {
        doWakeup(context, context.getServerBean());
    }

    private void doWakeup(@NonNull TaskContext context, @NonNull ServerBean server) {
        log.trace("+");

        doStart(context);

        WakeupTask wakeupTask = new WakeupTask(context.getNetworkInfo().get(), server.getMacUid());
        boolean timeout = true;
        boolean interrupted = false;

        // An interrupt that is already pending skips starting the runner. Otherwise the runner is
        // created and started under the object lock.
        synchronized (this) {
            if (Thread.currentThread().isInterrupted()) {
                log.error("ConnStateDoWakeup had already interrupted");
                interrupted = true;
            } else {
                fetchTask = new FulongTaskRunner(wakeupTask);
                fetchTask.setCallback(new ConcurrentSessionCallback());
                fetchTask.start();
            }
        }

        int ret = 0;

        if (null != fetchTask) {
            try {
                ret = fetchTask.waitForResult();
            } catch (InterruptedException ex) {
                log.error("ConnStateDoWakeup InterruptedException:\n", ex);
                Thread.currentThread().interrupt();
                interrupted = true;
            }
        }

        // An interrupt, whether pending before the start or raised during waitForResult, ends the
        // task with failure. The restored interrupt flag stays set for the caller.
        if (interrupted) {
            cancel();
        } else {
            timeout = !isReady(context, server, wakeupTask, ret, true);
        }

        if (!timeout) {
            doStop(context, true);
        } else {
            doStop(context, false);
        }

        log.trace("-");
    }

    /**
     * Returns true for any input, so the result code never decides the outcome. Only an interrupt
     * makes the task fail.
     */
    private boolean isReady(TaskContext context, ServerBean server, FulongTask retrieveTask, int what, boolean isWOL) {
        return true;
    }

    @Override
    public String getName() {
        return "ConnStateDoWakeup";
    }
}
