package com.galsario.remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.IntDef;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observes the size of the activity responding to resize/split screen events.
 * <p>
 * Usage:
 * 1 Create instance of {@link ActivitySizeChangeObserver}.
 * 2 add corresponding listener while the activity is created and remove it when it is destroyed.
 * 3 attach/detach activity life cycle event, {@link ActivitySizeChangeObserver#attach(Activity)}/{@link ActivitySizeChangeObserver#detach(Activity)} while related event happened
 */
public class ActivitySizeChangeObserver {
    /**
     * Logger for this observer; TRACE records passes where the orientation and the view size
     * disagree.
     */
    private static final Logger LOG = LoggerFactory.getLogger("ST-ActivitySizeChangeObserver");
    /**
     * Last system-bar insets sent to listeners. It stays null until the first dispatch, so the
     * first non-null value always counts as a change.
     */
    private Insets systemInsets;
    /**
     * Last ime insets as reported, before the system bar bottom is subtracted; later raw values
     * are compared against this.
     */
    private Insets imeInsets;

    /**
     * Callback that forEachListener applies to each listener still reachable.
     */
    interface Action<T> {
        void invoke(T value);
    }

    /**
     * ActivitySize changed flags, when notify to listener.
     */
    public interface ChangeFlags {
        /**
         * The values run 1 to 8 in sequence and are not separate bits, so pass a single value and
         * never combine them.
         */
        @IntDef({FLAG_CONTENT, FLAG_SYSTEM_BARS, FLAG_CAPTION, FLAG_IME, FLAG_NAVIGATION, FLAG_CUTOUT, FLAG_ORIENTATION, FLAG_SIZE})
        @Retention(RetentionPolicy.SOURCE)
        @interface ChangeFlagSource {

        }

        int FLAG_CONTENT = 1;
        /**
         * Insets of {@link WindowInsetsCompat.Type#systemBars()} changed.
         */
        int FLAG_SYSTEM_BARS = 2;
        int FLAG_CAPTION = 3;
        /**
         * Input method(keyboard) Insets changed.
         */
        int FLAG_IME = 4;
        int FLAG_NAVIGATION = 5;
        int FLAG_CUTOUT = 6;
        int FLAG_ORIENTATION = 7;
        int FLAG_SIZE = 8;
    }

    /**
     * Callbacks come from the global layout pass of the attached decor view, and also
     * synchronously from addListener on the caller's thread.
     */
    public interface ActivitySizeListener {
        /**
         * Notify if view port changed.
         *
         * @param width       window width without insets
         * @param height      window height without insets
         * @param orientation target orientation to identify whether we are in Landscape mode or Portrait mode.Choose from {@link Configuration} and {@link Configuration#ORIENTATION_LANDSCAPE}/{@link Configuration#ORIENTATION_PORTRAIT}
         */
        void onSizeChanged(int width, int height, int orientation);

        /**
         * Content of {@link android.view.View} region changed.
         *
         * @param contentRect the rectangle of window's content region which user can get here.
         */
        void onVisibleFrameChanged(@NonNull Rect contentRect);

        /**
         * Notify if visible frame changed.
         *
         * @param contentRect Rect of the window's visible display frame
         * @param width       window width without insets
         * @param height      window height without insets
         * @param orientation target orientation to identify whether we are in Landscape mode or Portrait mode.Choose from {@link Configuration} and {@link Configuration#ORIENTATION_LANDSCAPE}/{@link Configuration#ORIENTATION_PORTRAIT}
         * @deprecated use {@link #onVisibleFrameChanged(Rect)} instead
         */
        @Deprecated
        void onVisibleFrameSizeChanged(Rect contentRect, int width, int height, int orientation);

        /**
         * Insets of {@link android.view.View} changed, can be either system bars or input method(keyboard).
         *
         * @param insets which changed
         * @param flag   {@link ChangeFlags#FLAG_SYSTEM_BARS} or {@link ChangeFlags#FLAG_IME}
         */
        void onInsetsChanged(@Nullable Insets insets, @ChangeFlags.ChangeFlagSource int flag);
    }

    /**
     * Empty bodies let a subclass override only the callbacks it needs.
     */
    public static class ActivitySizeListenerAdapter implements ActivitySizeListener {

        @Override
        public void onSizeChanged(int width, int height, int orientation) {

        }

        @Override
        public void onVisibleFrameChanged(@NonNull Rect contentRect) {

        }

        @Override
        public void onVisibleFrameSizeChanged(Rect contentRect, int width, int height, int orientation) {

        }

        @Override
        public void onInsetsChanged(@Nullable Insets insets, int type) {

        }
    }

    private final boolean enabled;
    private WeakReference<Activity> activityRef;
    /**
     * Listeners are held weakly: one with no other strong reference is dropped on the next
     * iteration, so callers must keep their own reference.
     */
    private final List<WeakReference<ActivitySizeListener>> listeners;
    /**
     * Holds the last visible display frame compared by updateInsets. It is updated in place, so
     * every listener receives the same shared instance as contentRect.
     */
    private @Deprecated
    final Rect lastInsets;
    /**
     * equals to {@link Configuration#orientation}
     */
    private int orientation;
    /**
     * The decorated view of now attached Activity
     */
    private View decorView;
    /**
     * Null until the first layout pass. It is replaced rather than mutated, so a Rect already
     * handed to listeners keeps its values.
     */
    private Rect visibleFrame;
    /**
     * Decor view width and height; (0, 0) until the first layout pass.
     */
    private final Point displaySize;
    private final OnApplyWindowInsetsListener insetsListener;

    public ActivitySizeChangeObserver() {
        enabled = false;
        listeners = new ArrayList<>();
        lastInsets = new Rect();
        displaySize = new Point();
        orientation = Configuration.ORIENTATION_UNDEFINED;
        // Needs attach to have set decorView and activityRef, and the activity must still be
        // reachable, because activityRef.get() is dereferenced without a check.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Insets are dispatched first, so inset callbacks arrive before frame and size
                // callbacks in the same pass.
                final WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decorView);
                dispatchInsets(insets);

                final Rect visibleDisplayFrameRect = new Rect();
                decorView.getWindowVisibleDisplayFrame(visibleDisplayFrameRect);
                // Rect.equals(null) is false, so the first pass always notifies.
                if (!visibleDisplayFrameRect.equals(visibleFrame)) {
                    visibleFrame = visibleDisplayFrameRect;
                    notifyFrameChanged();
                }
                // These sizes come from the decor view, which includes the system bars, and not
                // from the visible frame.
                final int windowDecorWidth = activityRef.get().getWindow().getDecorView().getWidth();
                final int windowDecorHeight = activityRef.get().getWindow().getDecorView().getHeight();
                final int newOrientation = activityRef.get().getResources().getConfiguration().orientation;
                // Used to catch portrait passes where the decor width and the visible frame width
                // still differ.
                final int windowFrameWidth = visibleDisplayFrameRect.right - visibleDisplayFrameRect.left;
                final boolean sizeChanged = updateSize(windowDecorWidth, windowDecorHeight);
                final boolean orientationChanged = updateOrientation(newOrientation);
                // Both updates run before the OR, so short-circuiting never leaves the size or the
                // orientation stale.
                boolean changed = orientationChanged || sizeChanged;
                if (changed) {
                    notifySizeChanged();
                }

                // Skip the callback while the orientation does not match the view size, a later layout pass brings consistent values.
                final boolean contentChanged = updateInsets(visibleDisplayFrameRect);
                // Example: portrait with a 2340x1080 decor is skipped, and so is portrait with a
                // 1080x2340 decor but a 1000-wide frame. Portrait 1080x2340 with a 1080-wide frame
                // is reported.
                boolean skipInsets = false;
                if (Configuration.ORIENTATION_PORTRAIT == newOrientation
                        && (windowDecorWidth > windowDecorHeight
                        || windowDecorWidth != windowFrameWidth)) {
                    skipInsets = true;
                } else if (Configuration.ORIENTATION_LANDSCAPE == newOrientation && windowDecorHeight > windowDecorWidth) {
                    skipInsets = true;
                }
                if (skipInsets) {
                    LOG.trace("onGlobalLayout orientation does not match view size, then skip callback and wait continuous updates");
                }
                // lastInsets and displaySize are already updated at this point, so a skipped pass
                // is reported later only if a following pass sees a further change.
                if ((contentChanged || changed) && !skipInsets) {
                    notifyVisibleFrameChanged();
                }
            }
        };

        // Returns the insets unchanged, so they are not consumed before they reach child views.
        insetsListener = new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                dispatchInsets(insets);
                return insets;
            }
        };
    }

    @NonNull
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private void notifySizeChanged() {
        forEachListener(new Action<ActivitySizeListener>() {
            @Override
            public void invoke(ActivitySizeListener value) {
                if (value == null) return;
                value.onSizeChanged(displaySize.x, displaySize.y, orientation);
            }
        });
    }

    /**
     * Stores the value and returns true only when it differs from the stored orientation.
     */
    private boolean updateOrientation(int newOrientation) {
        if (orientation != newOrientation) {
            orientation = newOrientation;
            return true;
        }
        return false;
    }

    /**
     * Copies the fields instead of keeping the reference, so later changes to the caller's Rect do
     * not alter the stored frame.
     */
    private boolean updateInsets(@NonNull Rect newInsets) {
        if (!lastInsets.equals(newInsets)) {
            lastInsets.bottom = newInsets.bottom;
            lastInsets.left = newInsets.left;
            lastInsets.right = newInsets.right;
            lastInsets.top = newInsets.top;
            return true;
        }
        return false;
    }

    /**
     * Returns true only when width or height differs; the new size is stored first.
     */
    private boolean updateSize(int width, int height) {
        if (displaySize.x != width || displaySize.y != height) {
            displaySize.x = width;
            displaySize.y = height;
            return true;
        }
        return false;
    }

    /**
     * Runs under the listeners lock and removes cleared references along the way. A callback must
     * not add or remove listeners, because the list would change during iteration.
     */
    private void forEachListener(@NonNull Action<ActivitySizeListener> consumer) {
        synchronized (listeners) {
            for (Iterator<WeakReference<ActivitySizeListener>> iterator = listeners.iterator(); iterator.hasNext(); ) {
                WeakReference<ActivitySizeListener> ref = iterator.next();
                if (ref.get() != null) {
                    consumer.invoke(ref.get());
                } else {
                    iterator.remove();
                }
            }
        }
    }


    private void notifyVisibleFrameChanged() {
        forEachListener(new Action<ActivitySizeListener>() {
            @Override
            public void invoke(ActivitySizeListener value) {
                if (value == null) return;
                value.onVisibleFrameSizeChanged(lastInsets, displaySize.x, displaySize.y, orientation);
            }
        });
    }

    private void notifyInsets(@Nullable Insets newInsets, @ChangeFlags.ChangeFlagSource int type) {
        forEachListener(new Action<ActivitySizeListener>() {
            @Override
            public void invoke(ActivitySizeListener value) {
                if (value == null) return;
                value.onInsetsChanged(newInsets, type);
            }
        });
    }

    /**
     * A null argument means the current root insets are fetched; nothing is sent before attach or
     * while no insets are available.
     */
    private void dispatchInsets(@Nullable WindowInsetsCompat newInsets) {
        if (decorView != null) {
            if (newInsets == null) {
                newInsets = ViewCompat.getRootWindowInsets(decorView);
            }
            if (newInsets != null) {
                boolean systemInsetsChanged = false;
                final Insets newSystemInsets = newInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Only changes are sent, compared with Objects.equals against the last values
                // dispatched.
                if (!Objects.equals(systemInsets, newSystemInsets)) {
                    systemInsetsChanged = true;
                    notifyInsets(newSystemInsets, ChangeFlags.FLAG_SYSTEM_BARS);
                    systemInsets = newSystemInsets;
                }
                final Insets newImeInsets = newInsets.getInsets(WindowInsetsCompat.Type.ime());
                final boolean imeVisible = newInsets.isVisible(WindowInsetsCompat.Type.ime());
                // The ime insets includes system bar bottom
                if (!Objects.equals(imeInsets, newImeInsets) || (systemInsetsChanged && imeVisible)) {
                    // Example: system bottom 66 and ime bottom 900 give the listener 834. With no
                    // bottom bar, or an ime no taller than it, the raw ime insets are passed.
                    if (newSystemInsets.bottom > 0 && newImeInsets.bottom > newSystemInsets.bottom) {
                        // Remove the system bar bottom from the ime insets
                        notifyInsets(Insets.of(newImeInsets.left, newImeInsets.top, newImeInsets.right, newImeInsets.bottom - newSystemInsets.bottom), ChangeFlags.FLAG_IME);
                    } else {
                        notifyInsets(newImeInsets, ChangeFlags.FLAG_IME);
                    }
                    // Stores the raw value, not the adjusted one, so the next comparison uses raw
                    // insets.
                    imeInsets = newImeInsets;
                }
            }
        }
    }

    private void notifyFrameChanged() {
        forEachListener(new Action<ActivitySizeListener>() {
            @Override
            public void invoke(ActivitySizeListener value) {
                if (value == null) return;
                value.onVisibleFrameChanged(visibleFrame);
            }
        });
    }

    /**
     * Matches by identity; addListener keeps entries unique, so stopping at the first match is
     * enough.
     */
    public void removeListener(@NonNull ActivitySizeListener listener) {
        synchronized (listeners) {
            for (Iterator<WeakReference<ActivitySizeListener>> iterator = listeners.iterator(); iterator.hasNext(); ) {
                WeakReference<ActivitySizeListener> ref = iterator.next();
                if (ref.get() == listener) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Duplicates are detected by identity. The current state is replayed even when the listener
     * was already registered; before the first layout this is (0, 0) and ORIENTATION_UNDEFINED.
     */
    public void addListener(@NonNull final ActivitySizeListener listener) {
        if (listener == null) return;
        synchronized (listeners) {
            boolean exist = false;
            for (WeakReference<ActivitySizeListener> ref : listeners) {
                if (ref.get() == listener) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                listeners.add(new WeakReference<>(listener));
            }
        }
        // notify events immediately after adding listener
        listener.onSizeChanged(displaySize.x, displaySize.y, orientation);
        listener.onVisibleFrameSizeChanged(lastInsets, displaySize.x, displaySize.y, orientation);
        // This sends only insets that changed, and to every listener, so a new listener gets no
        // insets if nothing changed since the last dispatch.
        dispatchInsets(null);
    }

    /**
     * Returns null before attach, or while the decor view has no root window insets.
     */
    @Nullable
    @MainThread
    public Insets getSystemInsets() {
        LOG.trace("");
        if (decorView == null) return null;
        final WindowInsetsCompat windowInsetsCompat = ViewCompat.getRootWindowInsets(decorView);
        if (windowInsetsCompat == null) return null;
        return windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
    }

    /**
     * @return the window rectangle without system bars, display cutout and ime insets
     */
    @NonNull
    public Rect getContentRect() {
        // Example: a 1080x2340 window with a top bar of 80 and a bottom bar of 66 gives (0, 80,
        // 1080, 2274). Before the first layout the size is (0, 0).
        final Rect outRect = new Rect(0, 0, displaySize.x, displaySize.y);
        if (decorView == null) return outRect;
        final WindowInsetsCompat windowInsetsCompat = ViewCompat.getRootWindowInsets(decorView);
        if (windowInsetsCompat == null) return outRect;
        final Insets[] insetType = new Insets[]{
                windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()
                        | WindowInsetsCompat.Type.displayCutout()
                        | WindowInsetsCompat.Type.ime())
        };

        for (Insets insets : insetType) {
            if (insets == null) continue;
            outRect.left += insets.left;
            outRect.top += insets.top;
            outRect.right -= insets.right;
            outRect.bottom -= insets.bottom;
        }
        return outRect;
    }

    /**
     * Start observe Activity size change event
     * Ensure called on {@link Activity#onAttachedToWindow()} and in main thread.
     *
     * @param activity who attach to window
     */
    @MainThread
    public final void attach(@NonNull Activity activity) {
        // The activity is held weakly so the observer does not keep it alive. The forced layout
        // dispatch delivers the current state at once instead of waiting for the next pass.
        activityRef = new WeakReference<>(activity);
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        decorView.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /**
     * Stop observe Activity size change event, ensure calls on {@link Activity#onDetachedFromWindow()} is called.
     *
     * @param mRootActivity who attach to window
     */
    @SuppressLint("MissingSuperCall")
    @MainThread
    public final void detach(Activity mRootActivity) {
        // Without a prior attach decorView is null; the resulting exception is logged, not thrown.
        try {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            ViewCompat.setOnApplyWindowInsetsListener(decorView, null);
        } catch (Exception e) {
            LOG.error("onDetachedFromWindow exception:\n", e);
        }
    }
}
