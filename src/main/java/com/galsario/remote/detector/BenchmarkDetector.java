/*
 * Polls a BenchmarkSupplier on a timer and sends each BenchmarkBean to a LiveData and to the
 * registered listeners. Adding the first listener starts polling at a one-second interval, and
 * removing the last one cancels it. stop() ends polling for good, so start() returns false
 * afterwards. Sampling runs on whatever thread the TimerFactory uses; the default factory creates
 * a java.util.Timer per start, so callbacks arrive on that timer's thread.
 */
package com.galsario.remote.detector;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.bean.BenchmarkBean;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * Detector to gather benchmark from outside thru {@link BenchmarkProvider.BenchmarkSupplier}
 * </pre>
 */
public class BenchmarkDetector implements BenchmarkProvider {
    private final Logger logger = LoggerFactory.getLogger("ST-BenchDetector");
    private final TimerFactory timerFactory;

    /**
     * Filled with postValue because publishBenchmark runs on the timer thread; observers get the
     * latest value on the main thread, and posts that arrive close together may collapse into one.
     */
    public final MutableLiveData<BenchmarkBean> benchmarkLiveData = new MutableLiveData<>();

    private BenchmarkSupplier provider;
    private final Vector<BenchmarkListener> listeners = new Vector<>();
    private TimerFactory.Cancelable scheduledTask;
    /**
     * Set only by stop(); once true, start() refuses to schedule again.
     */
    private boolean stopped;

    private static final int DEFAULT_INTERVAL_MS = 1000;

    /**
     * Each schedule call makes its own Timer and runs the task at once (delay 0), then every
     * interval. Cancelling calls Timer.cancel, which ends that timer's thread.
     */
    private final static TimerFactory DEFAULT_TIMER_FACTORY = (runnable, delayMillis, intervalMillis) -> {
        Timer timer = new Timer();
        TimerTask timerTask = new TimerRunnable(runnable);
        timer.schedule(timerTask, delayMillis, intervalMillis);
        return () -> timer.cancel();
    };

    public BenchmarkDetector() {
        this(DEFAULT_TIMER_FACTORY);
    }

    @VisibleForTesting
    interface TimerFactory {
        interface Cancelable {
            void cancel();
        }

        Cancelable schedule(Runnable runnable, long delayMillis, long intervalMillis);
    }

    @VisibleForTesting
    BenchmarkDetector(@NonNull TimerFactory timerFactory) {
        this.timerFactory = timerFactory;
    }

    private void stopTimer() {
        logger.trace("");
        if (scheduledTask == null) {
            logger.warn("BenchmarkDetector had already stopped");
            return;
        }
        scheduledTask.cancel();
        scheduledTask = null;

        // Listeners are copied under the Vector's lock and called outside it, so a callback that
        // adds or removes listeners does not change this loop.
        Object[] listeners;
        synchronized (BenchmarkDetector.this.listeners) {
            listeners = BenchmarkDetector.this.listeners.toArray();
        }
        // When reached from removeListener the list is already empty, so the listener just removed
        // gets no onStopped; remaining listeners are reached only through stop().
        for (Object listener : listeners) {
            ((BenchmarkListener) listener).onStopped();
        }
    }

    private void publishBenchmark() {
        // Relies on setProvider having been called; start() checks that before any tick is
        // scheduled.
        BenchmarkBean benchmark = provider.getBenchmark();
        benchmarkLiveData.postValue(benchmark);

        Object[] listeners;
        synchronized (BenchmarkDetector.this.listeners) {
            listeners = BenchmarkDetector.this.listeners.toArray();
        }
        for (Object listener : listeners) {
            ((BenchmarkListener) listener).onBenchmark(benchmark);
        }
    }

    @Override
    public int getInterval() {
        return DEFAULT_INTERVAL_MS;
    }

    @Override
    public void setProvider(BenchmarkSupplier provider) {
        logger.trace("");
        this.provider = provider;
    }

    @Override
    public void addListener(BenchmarkListener listener) {
        logger.trace("");
        // Both the detector lock and the list lock are held, so the size check and start() cannot
        // interleave with another add or with stop().
        synchronized (this) {
            synchronized (this.listeners) {
                if (!this.listeners.contains(listener)) {
                    this.listeners.addElement(listener);
                }
                // Size 1 after an add means this listener started the list, so polling begins at
                // DEFAULT_INTERVAL_MS. With no provider set this throws IllegalStateException; if
                // polling is already running, start() just returns false.
                if (this.listeners.size() == 1) {
                    start(DEFAULT_INTERVAL_MS);
                }
            }
        }
    }

    @Override
    public void removeListener(BenchmarkListener listener) {
        logger.trace("");
        synchronized (this.listeners) {
            this.listeners.removeElement(listener);
            // Emptying the list cancels the timer; a later addListener can restart it unless
            // stop() was called.
            if (this.listeners.isEmpty()) {
                stopTimer();
            }
        }
    }

    @Override
    public synchronized boolean start(int intervalMs) {
        logger.info("BenchmarkDetector start with interval:{} ms", intervalMs);
        if (provider == null) {
            throw new IllegalStateException("\"BenchmarkProvider\" haven't assign");
        }
        if (scheduledTask != null) {
            logger.warn("BenchmarkDetector had already started");
            return false;
        }
        if (stopped) {
            logger.warn("BenchmarkDetector had already quit, not allow to start again");
            return false;
        }

        scheduledTask = timerFactory.schedule(() -> publishBenchmark(), 0, intervalMs);
        return true;
    }

    @Override
    public synchronized void stop() {
        logger.info("BenchmarkDetector stop");
        // stopTimer notifies listeners before the flag is set; a second stop() only logs a
        // warning.
        stopTimer();
        stopped = true;
    }
}
