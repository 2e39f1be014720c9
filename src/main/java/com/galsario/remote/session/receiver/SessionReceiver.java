package com.galsario.remote.session.receiver;

import androidx.annotation.Nullable;

import com.galsario.remote.ssh.SshEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drains a session's event queue on the thread that runs it (ReceiverThreads.start, once the
 * screen has registered its callbacks) and hands each event to the callbacks
 * registered under the event's action (an SSH event's type name); events without an action go to
 * every callback.
 */
public class SessionReceiver<T> implements Runnable {
    private static final Logger log = LoggerFactory.getLogger("ST-Session");

    public interface ReceiverCallback<T> {
        void onReceive(T event);
    }

    private final BlockingQueue<T> queue;
    private final Map<String, CopyOnWriteArrayList<ReceiverCallback<T>>> callbacks = new ConcurrentHashMap<>();
    private final String name;
    private final CountDownLatch finished = new CountDownLatch(1);
    private volatile Thread thread;
    private volatile boolean started;
    private volatile boolean cancelled;

    public SessionReceiver(BlockingQueue<T> queue, String name) {
        this.queue = queue;
        this.name = name;
    }

    /** Drains on the calling thread; a second start of a running receiver returns at once. */
    @Override
    public void run() {
        synchronized (this) {
            if (started) {
                return;
            }
            started = true;
        }
        thread = Thread.currentThread();

        try {
            loop();
        } finally {
            thread = null;
            finished.countDown();
        }
    }

    public void register(String action, ReceiverCallback<T> callback) {
        callbacks.computeIfAbsent(action, k -> new CopyOnWriteArrayList<>()).addIfAbsent(callback);

    }

    public void unregister(String action, ReceiverCallback<T> callback) {
        List<ReceiverCallback<T>> list = callbacks.get(action);
        if (list != null) {
            list.remove(callback);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void stop() {
        cancelled = true;
        Thread t = thread;
        if (t != null) {
            t.interrupt();
        }
    }

    /** Waits for the receiver thread; with drain, events still queued are delivered first. */
    public void join(boolean drain) throws InterruptedException {
        if (started) {
            finished.await();
        }
        if (drain) {
            T event;
            while ((event = queue.poll()) != null) {
                dispatch(event);
            }
        }
    }

    @Nullable
    protected String actionOf(T event) {
        return event instanceof SshEvent ? ((SshEvent) event).getAction() : null;
    }

    private void loop() {
        while (!cancelled) {
            try {
                dispatch(queue.take());
            } catch (InterruptedException e) {
                break;
            } catch (RuntimeException e) {
                log.error("{} callback exception:\n", name, e);
            }
        }
    }

    private void dispatch(T event) {
        String action = actionOf(event);
        if (action != null) {
            List<ReceiverCallback<T>> list = callbacks.get(action);
            if (list != null) {
                for (ReceiverCallback<T> cb : list) cb.onReceive(event);
            }
            return;
        }
        for (List<ReceiverCallback<T>> list : callbacks.values()) {
            for (ReceiverCallback<T> cb : list) cb.onReceive(event);
        }
    }
}
