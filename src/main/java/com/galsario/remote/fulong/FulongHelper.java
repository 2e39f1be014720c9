package com.galsario.remote.fulong;

import com.galsario.fulong.task.FulongTask;
import com.galsario.remote.service.CloudCommandChecker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process-wide relay of backend task outcomes: auth failures and backend messages go to the event
 * listeners, finished tasks to the refresh callbacks.
 */
public class FulongHelper {
    private static final Logger LOG = LoggerFactory.getLogger("ST-FulongHelper");

    public static final int EVENT_MESSAGE = 1;
    public static final int EVENT_ERROR = 2;
    public static final int EVENT_AUTH_FAILED = 3;

    public interface EventListener {
        void onEvent(int what, String msg);
    }

    public interface Callback {
        void onRefresh();
    }

    public interface Listener {
        void onReady();
    }

    private static final FulongHelper INSTANCE = new FulongHelper();

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private final List<Listener> readyListeners = new CopyOnWriteArrayList<>();
    private volatile CloudCommandChecker commandChecker;

    public static FulongHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A failed fetch is a warning when it never got a backend answer (no network, cancelled);
     * an answer with a backend code is an error.
     */
    public static boolean isWarning(int state, int code) {
        return state == FulongTask.STATUS_CANCELLED || code <= 0;
    }

    public void addListener(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Told each time the cloud service hands over a command checker (see setCommandChecker). */
    public void addListener(Listener listener) {
        if (!readyListeners.contains(listener)) {
            readyListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        readyListeners.remove(listener);
    }

    public void registerCallback(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void setCommandChecker(CloudCommandChecker checker) {
        commandChecker = checker;
        if (checker != null) {
            for (Listener l : readyListeners) {
                l.onReady();
            }
        }
    }

    public CloudCommandChecker getCommandChecker() {
        return commandChecker;
    }

    /** Runs the checker's update check once it is ready and idle. */
    public void execute(CloudCommandChecker checker) {
        if (checker != null && checker.isReady() && !checker.isRunning()) {
            checker.checkUpdate("fulong", true);
        }
    }

    /** Drops the session's command checker; listeners stay registered. */
    public void release() {
        commandChecker = null;
    }

    public void onTaskResult(String type, String message) {
        LOG.trace("task:{}, message:{}", type, message);
        if (message != null && !message.isEmpty()) {
            for (EventListener l : listeners) {
                l.onEvent(EVENT_MESSAGE, message);
            }
        }
        for (Callback c : callbacks) {
            c.onRefresh();
        }
    }

    /** Codes 41401 to 41405 are the backend refusing the session's authorization. */
    public void onTaskError(String name, String errorCode) {
        LOG.warn("task:{}, error:{}", name, errorCode);
        int code;
        try {
            code = Integer.parseInt(errorCode);
        } catch (NumberFormatException e) {
            code = 0;
        }
        final int what = (code >= 41401 && code <= 41405) ? EVENT_AUTH_FAILED : EVENT_ERROR;
        for (EventListener l : listeners) {
            l.onEvent(what, name);
        }
    }
}
