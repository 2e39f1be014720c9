/*
 * Reports size and rotation changes of displays to registered callbacks. Each callback sits in a
 * DisplayEntry that names one display and holds the callback only weakly, and entries are stored
 * in a map keyed by the callback's hash code. After startWatching registers the DisplayManager
 * listener, each display change reads the real size and rotation and offers them to every entry.
 * An entry calls back only for its own display and only when a value changed. startWatching also
 * pushes the current values once, and stopWatching unregisters the listener but keeps the entries.
 */
package com.galsario.media.video;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.view.Display;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DisplayWatcher {
    private final Logger          log            = LoggerFactory.getLogger("ST-Media");
    private final DisplayManager  displayManager;
    /**
     * The callback last given to setCallback, held weakly so that setCallback(null) can find it
     * again and remove its entry.
     */
    private       WeakReference<SizeCallback> callbackRef;

    public interface SizeCallback {
        void onSizeChanged(final int displayId, final int width, final int height, final int rotation);
    }

    public DisplayWatcher(final Context context) {
        log.trace("");
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    private class DisplayEntry {
        private final int displayId;
        /**
         * Weak, so the watcher does not keep a callback alive; once the callback has been
         * collected, isAlive turns false and the entry is dropped on the next display change.
         */
        private final WeakReference<SizeCallback> callbackRef;
        private int width;
        private int height;
        private int rotation;

        public DisplayEntry(final int displayId, final SizeCallback callback) {
            this.displayId = displayId;
            this.callbackRef = new WeakReference<>(callback);
        }

        /**
         * Events for other displays are ignored. The three values start at 0, so a first event of
         * 1080x1920 at rotation 0 differs in width and reaches the callback, while a repeat of the
         * same values does not.
         */
        public void update(final int displayId, final int width, final int height, final int rotation) {
            if (this.displayId == displayId
                    && (this.width != width
                    || this.height != height
                    || this.rotation != rotation)) {
                // update
                this.width = width;
                this.height = height;
                this.rotation = rotation;
                log.debug("Display:{} size:{}x{} rotation:{}", displayId, width, height, rotation);
                if (callbackRef.get() != null) {
                    this.callbackRef.get().onSizeChanged(displayId, width, height, rotation);
                }
            }
        }

        public boolean isAlive() {
            return callbackRef.get() != null;
        }
    }

    /**
     * Keyed by callback.hashCode(), so adding the same callback again replaces its entry, for
     * example moving it to another display.
     */
    private final Map<Integer, DisplayEntry> watchers = new HashMap<>();
    private final DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayChanged(final int displayId) {
            // getDisplay returns null for an id with no display, and then nothing is reported.
            final Display display = displayManager.getDisplay(displayId);
            if (display != null) {
                final Point displaySize = new Point();
                display.getRealSize(displaySize);
                final int rotation = display.getRotation();
                // Every entry sees the event and filters by display id itself; entries whose
                // callback is gone are removed through the iterator, so the map can shrink while
                // it is being walked.
                final Iterator<Integer> iterator = watchers.keySet().iterator();
                while (iterator.hasNext()) {
                    final DisplayEntry entry = watchers.get(iterator.next());
                    if (entry != null) {
                        if (entry.isAlive()) {
                            entry.update(displayId, displaySize.x, displaySize.y, rotation);
                        } else {
                            iterator.remove();
                        }
                    }
                }
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }
    };

    public DisplayWatcher addWatcher(final @NonNull SizeCallback callback) {
        return addWatcher(callback, Display.DEFAULT_DISPLAY);
    }

    public DisplayWatcher addWatcher(final @NonNull SizeCallback callback, final int displayId) {
        log.trace("cb:{} displayId:{}", callback, displayId);
        this.watchers.put(callback.hashCode(), new DisplayEntry(displayId, callback));
        return this;
    }

    public DisplayWatcher clearWatchers() {
        log.trace("");
        this.watchers.clear();
        return this;
    }

    public DisplayWatcher removeWatcher(final @NonNull SizeCallback callback) {
        log.trace("cb:{}", callback);
        this.watchers.remove(callback.hashCode());
        return this;
    }

    /**
     * A non-null callback is remembered for later removal and watches the default display; null
     * removes the remembered callback's entry if that callback is still reachable.
     */
    public DisplayWatcher setCallback(final SizeCallback callback) {
        if (callback != null) {
            this.callbackRef = new WeakReference<>(callback);
            addWatcher(callback, Display.DEFAULT_DISPLAY);
        } else {
            if (callbackRef != null && callbackRef.get() != null) {
                removeWatcher(callbackRef.get());
            }
        }
        return this;
    }

    public DisplayWatcher startWatching(Handler handler) {
        log.debug("DisplayManager start watching");
        displayManager.registerDisplayListener(displayListener, handler);
        final Set<Integer> displayIds = new HashSet<>();
        for (final int displayIdKey : this.watchers.keySet()) {
            final DisplayEntry entry = watchers.get(displayIdKey);
            if (entry != null) {
                displayIds.add(entry.displayId);
            }
        }
        for (final int displayId : displayIds) {
            // With no handler, or when already on the handler's thread, the initial values are
            // delivered synchronously; otherwise they are posted, so they arrive on the same
            // thread as later display events.
            if (handler == null || handler.getLooper().getThread() == Thread.currentThread()) {
                displayListener.onDisplayChanged(displayId);
            } else {
                handler.post(() -> displayListener.onDisplayChanged(displayId));
            }
        }
        return this;
    }

    public DisplayWatcher stopWatching() {
        log.debug("DisplayManager stop watching");
        displayManager.unregisterDisplayListener(displayListener);
        return this;
    }
}
