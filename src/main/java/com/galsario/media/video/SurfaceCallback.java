package com.galsario.media.video;

import android.graphics.Rect;
import android.view.Surface;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Attaches Android Surfaces to a video backend and starts or stops it.
 */
public interface SurfaceCallback {

    void removeSurface(@NonNull Surface surface);

    /**
     * Operation to request for adding a new surface
     * to backend video decoder/renderer.
     *
     * @param surface a target to draw backend video on.
     */
    void addSurface(@NonNull Surface surface);

    void start();

    void stop();

    /**
     * Every method ignores its arguments, for callers that need a callback but have no backend.
     */
    class NoOpSurfaceCallback implements SurfaceCallback {

        @Override
        public void removeSurface(@NonNull Surface surface) {
        }

        @Override
        public void addSurface(@NonNull Surface surface) {
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }
    }

    /**
     * Forwards every call to the delegate. A null delegate makes every call a no-op.
     */
    class DelegatingSurfaceCallback implements SurfaceCallback {
        final SurfaceCallback delegate;

        public DelegatingSurfaceCallback(SurfaceCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void removeSurface(@NonNull Surface surface) {
            if (delegate != null) {
                delegate.removeSurface(surface);
            }
        }

        @Override
        public void addSurface(@NonNull Surface surface) {
            if (delegate != null) {
                delegate.addSurface(surface);
            }
        }

        @Override
        public void start() {
            if (delegate != null) {
                delegate.start();
            }
        }

        @Override
        public void stop() {
            if (delegate != null) {
                delegate.stop();
            }
        }
    }

    /**
     * Adds surface events, viewport notices and draw listeners to the basic surface operations.
     */
    interface SurfaceEventCallback extends SurfaceCallback {

        /**
         * Event when Android Surface changed.
         *
         * @param surface target Surface
         * @param flags   change condition
         */
        void onSurfaceChanged(@NonNull Surface surface, int flags);

        /**
         * Operation to trigger scheduled drawing conditions.
         *
         * @param listener the draw listener to call {@link DrawListener#onDraw()} for drawing
         */
        void addDrawListener(@NonNull DrawListener listener);

        /**
         * A callback that notify when backend video is ready to draw.
         *
         * @param surface a surface to attach decoder
         */
        void onSurfaceReady(@NonNull Surface surface);

        /**
         * Operation to set / drop the registered surface draw listener.
         */
        void setDrawListener(@NonNull Surface surface, @Nullable DrawListener listener);

        /**
         * Operation to drop a draw listener.
         *
         * @param listener the listener to be cancelled.
         */
        void removeDrawListener(@NonNull DrawListener listener);

        /**
         * notify the video frame view port in the Surface.
         *
         * @param surface the surface to display video
         * @param rect    the region which shows whole video frame.
         */
        void onSurfaceViewport(@NonNull Surface surface, Rect rect);

        interface DrawListener {
            /**
             * Callback that notify listener to draw on the interested surface.
             */
            void onDraw();
        }
    }

    /**
     * Keeps added surfaces in insertion order. Duplicates are kept, so adding a surface twice
     * stores it twice.
     */
    public abstract class SurfaceRegistry implements SurfaceEventCallback {
        private final List<Surface> surfaces = new ArrayList<>();

        public SurfaceRegistry() {
            // Inside the lambda, this is the registry, so the loop locks on the registry instance.
            // The call runs during construction, so a subclass override executes before the
            // subclass's own fields are initialised.
            this.addDrawListener(() -> {
                synchronized (this) {
                    for (Surface surface : surfaces) {
                        onSurfaceReady(surface);
                    }
                }
            });
        }

        @Override
        @CallSuper
        public void removeSurface(@NonNull Surface surface) {
            // Removes the first equal entry only. Does nothing if the surface is absent.
            surfaces.remove(surface);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            surfaces.clear();
        }

        @CallSuper
        @Override
        public void addSurface(@NonNull Surface surface) {
            surfaces.add(surface);
        }
    }

    /**
     * The base operations go through the superclass delegate and the event calls through
     * eventDelegate. Both refer to the same object, and a null one makes every call a no-op.
     */
    class ForwardingSurfaceEventCallback extends DelegatingSurfaceCallback implements SurfaceEventCallback {
        final SurfaceEventCallback eventDelegate;

        public ForwardingSurfaceEventCallback(SurfaceEventCallback eventDelegate) {
            super(eventDelegate);
            this.eventDelegate = eventDelegate;
        }

        @Override
        public void onSurfaceChanged(@NonNull Surface surface, int flags) {
            if (eventDelegate != null) {
                eventDelegate.onSurfaceChanged(surface, flags);
            }
        }

        @Override
        public void addDrawListener(@NonNull DrawListener listener) {
            if (eventDelegate != null) {
                eventDelegate.addDrawListener(listener);
            }
        }

        @Override
        public void onSurfaceReady(@NonNull Surface surface) {
            if (eventDelegate != null) {
                eventDelegate.onSurfaceReady(surface);
            }
        }

        @Override
        public void setDrawListener(@NonNull Surface surface, @Nullable DrawListener listener) {
            if (eventDelegate != null) {
                eventDelegate.setDrawListener(surface, listener);
            }
        }

        @Override
        public void removeDrawListener(@NonNull DrawListener notify) {
            if (eventDelegate != null) {
                eventDelegate.removeDrawListener(notify);
            }
        }

        @Override
        public void onSurfaceViewport(@NonNull Surface surface, Rect rect) {
            if (eventDelegate != null) {
                eventDelegate.onSurfaceViewport(surface, rect);
            }
        }
    }
}
