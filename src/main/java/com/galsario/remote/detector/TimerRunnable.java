/*
 * Wraps a Runnable as a TimerTask so java.util.Timer can schedule it; run() executes it on the
 * timer thread.
 */
package com.galsario.remote.detector;

import java.util.TimerTask;

class TimerRunnable extends TimerTask {
    final Runnable runnable;

    TimerRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
