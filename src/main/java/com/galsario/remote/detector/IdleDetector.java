/*
 * Moves between ACTIVE, IDLE and TIMEOUT using delayed Handler messages. start() and each
 * notifyActivity() schedule an idle check activeTimeoutMs ahead. If the check fires, the state
 * becomes IDLE, and when idleTimeoutMs is positive a timeout is scheduled that many ms later. Each
 * real state change goes to both the ActivityListener and the Observable observers. Messages are
 * handled on the handler's looper under the detector's lock, and are ignored once stop() has run.
 */
package com.galsario.remote.detector;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdleDetector extends Observable implements ActivityDetector {
    private final Logger logger = LoggerFactory.getLogger("ST-Main");

    private boolean running;
    private long activeTimeoutMs;
    private long idleTimeoutMs;
    private ActivityListener listener;
    /**
     * Starts as ACTIVE, so start() on a fresh detector fires no onActive.
     */
    private ActivityState state = ActivityState.ACTIVE;

    private final StateHandler handler;

    /**
     * Callbacks and observers run while the detector lock is held; setting the current state again
     * notifies nobody.
     */
    private synchronized void setState(ActivityState s) {
        if (state != s) {
            state = s;
            if (listener != null) {
                switch (s) {
                    case ACTIVE:
                        listener.onActive();
                        break;
                    case IDLE:
                        listener.onIdle();
                        break;
                    case TIMEOUT:
                        listener.onTimeout();
                        break;
                }
            }
            setChanged();
            notifyObservers();
        }
    }

    private static class StateHandler extends Handler {
        public final static int MSG_IDLE_CHECK = 1;
        public final static int MSG_TIMEOUT = MSG_IDLE_CHECK + 1;

        /**
         * Uses the Looper of the constructing thread, so the no-argument IdleDetector must be
         * created on a thread that has one.
         */
        StateHandler(Callback callback) {
            super(callback);
        }

        /**
         * Takes only the given handler's Looper; messages still go to this handler's callback, not
         * to the given handler.
         */
        StateHandler(Handler handler, Callback callback) {
            super(handler.getLooper(), callback);
        }
    }

    private final Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            synchronized (IdleDetector.this) {
                // A message already queued when stop() ran is dropped here.
                if (running) {
                    switch (msg.what) {
                        case StateHandler.MSG_IDLE_CHECK:
                            // The timeout is queued before IDLE is announced. With idleTimeoutMs
                            // of 0 or less, the state stays IDLE until activity arrives.
                            if (idleTimeoutMs > 0) {
                                handler.sendEmptyMessageAtTime(StateHandler.MSG_TIMEOUT, SystemClock.uptimeMillis() + idleTimeoutMs);
                            }
                            setState(ActivityState.IDLE);
                            break;
                        case StateHandler.MSG_TIMEOUT:
                            setState(ActivityState.TIMEOUT);
                            break;
                        default:
                            throw new RuntimeException("Unknown message " + msg);
                    }
                }
            }
            return true;
        }
    };

    public IdleDetector() {
        handler = new StateHandler(messageCallback);
    }

    @VisibleForTesting
    public IdleDetector(Handler handler) {
        this.handler = new StateHandler(handler, messageCallback);
    }

    @Override
    public synchronized void notifyActivity() {
        if (!running) {
            return;
        }
        // Activity while IDLE or TIMEOUT, or with a timeout pending, cancels the timeout and
        // returns to ACTIVE.
        if (state != ActivityState.ACTIVE || handler.hasMessages(StateHandler.MSG_TIMEOUT)) {
            handler.removeMessages(StateHandler.MSG_TIMEOUT);
            setState(ActivityState.ACTIVE);
        }
        // Each activity call pushes the deadline back. With activeTimeoutMs 30000 and activity at
        // 0 s and 20 s, the first check is removed and IDLE arrives at 50 s.
        handler.removeMessages(StateHandler.MSG_IDLE_CHECK);

        handler.sendEmptyMessageAtTime(StateHandler.MSG_IDLE_CHECK, SystemClock.uptimeMillis() + activeTimeoutMs);
    }

    @Override
    public synchronized void addObserver(Observer o) {
        logger.trace("observer:{}", o);
        super.addObserver(o);
        // A new observer is told the current state at once instead of waiting for the next change.
        if (o != null) {
            o.update(this, null);
        }
    }

    @Override
    public synchronized void start(long activeTimeoutMs, long idleTimeoutMs) {
        this.running = true;
        this.activeTimeoutMs = activeTimeoutMs;
        this.idleTimeoutMs = idleTimeoutMs;
        // uptimeMillis is the clock sendEmptyMessageAtTime uses, so deadlines do not shift when
        // the wall clock changes.
        handler.sendEmptyMessageAtTime(StateHandler.MSG_IDLE_CHECK, SystemClock.uptimeMillis() + activeTimeoutMs);
        setState(ActivityState.ACTIVE);
    }

    public IdleDetector setListener(ActivityListener client) {
        this.listener = client;
        return this;
    }

    public ActivityState getState() {
        return state;
    }

    @Override
    public synchronized void stop() {
        running = false;
        handler.removeMessages(StateHandler.MSG_IDLE_CHECK);
        handler.removeMessages(StateHandler.MSG_TIMEOUT);
        // Returning to ACTIVE on stop fires onActive if the detector was IDLE or TIMEOUT.
        setState(ActivityState.ACTIVE);
    }
}
