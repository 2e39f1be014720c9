package com.galsario.media.video;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zoom.InputHost;
import zoom.SessionStatus;

/**
 * Tracks view, input and session sizes and runs layout on the thread that constructed it.
 * Subclasses supply applyLayout.
 */
public abstract class GestureSource {
    private final Logger logger = LoggerFactory.getLogger("ST-Media");
    private final Handler handler;

    private LayoutChecker layoutChecker;
    private SizeListener sizeListener;

    private SurfaceListener surfaceListener;

    // surface
    private Surface surface;

    // view params
    private int viewWidth;
    private int viewHeight;

    // input params
    private int inputWidth;
    private int inputHeight;
    private int orientedWidth;
    private int orientedHeight;
    private int rotation;

    // session
    private InputHost sessionView;
    private int sessionWidth;
    private int sessionHeight;
    private float sessionScale = 1.0f;

    /**
     * sessionWidth and sessionHeight take the status X and Y offsets, not sizes. Every status
     * change triggers a layout.
     */
    private final Observer observer = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            SessionStatus status = (SessionStatus) observable;

            sessionWidth = status.getOffsetX();
            sessionHeight = status.getOffsetY();
            sessionScale = status.getScale();
            dispatchLayout();
        }
    };

    private void dispatchLayout() {
        // check skip layout
        if (layoutChecker != null && layoutChecker.canSkipLayout(viewWidth, viewHeight, orientedWidth, orientedHeight, rotation,
                getSessionScale(), getSessionWidth(), getSessionHeight()
        )) {
            logger.trace("");
            return;
        }
        // The runnable reads fields when it runs, not when it is posted, so a posted layout uses
        // the latest values.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                applyLayout(viewWidth, viewHeight, inputWidth, inputHeight, rotation);
            }
        };
        // if already on the handler's thread, dispatch immediately
        if (handler.getLooper() == Looper.myLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    @androidx.annotation.MainThread
    protected abstract void applyLayout(int viewWidth, int viewHeight, int inputWidth, int inputHeight, int rotation);

    protected final int getSessionWidth() {
        return sessionWidth;
    }

    protected final int getSessionHeight() {
        return sessionHeight;
    }

    protected final float getSessionScale() {
        return sessionScale;
    }

    protected GestureSource() {
        logger.trace("");
        // Handler() binds to the calling thread's Looper. Constructing on a thread without a
        // Looper throws.
        handler = new Handler();
    }

    /**
     * This method should be called when parameters changed, include width,height,rotation<br>
     *
     * @param width  pixel size of the width
     * @param height pixel size of the height
     * @param rotation  the orientation angle of the displayed image in degrees.
     */
    public void setInputSize(final int width, final int height, final int rotation) {
        // Repeating the same width, height and rotation does nothing: no listener call and no
        // layout.
        if (inputWidth == width && inputHeight == height && this.rotation == rotation) {
            return;
        }
        logger.trace("width:{} height:{} rotation:{}, mZoomControl:{}",
                width, height, rotation, sessionView);
        inputWidth = width;
        inputHeight = height;
        this.rotation = rotation;

        int oldOrientedWidth = orientedWidth;
        int oldOrientedHeight = orientedHeight;

        // Brings rotation into 0..359, so -90 counts as 270 and 450 as 90. For example, 1280x720
        // at -90 gives an oriented size of 720x1280.
        int normalizedRotation = rotation;
        while (normalizedRotation < 0) {
            normalizedRotation += 360;
        }
        normalizedRotation = normalizedRotation % 360;
        // Only exact quarter turns swap width and height. Any other angle keeps the input order.
        if (90 == normalizedRotation || 270 == normalizedRotation) {
            orientedWidth = height;
            orientedHeight = width;
        } else {
            orientedWidth = width;
            orientedHeight = height;
        }

        // Without a session view no listener is called, but layout is still dispatched.
        if (sessionView != null) {
            sessionView.setVideoSize(orientedWidth, orientedHeight);
            sessionView.setViewSize(viewWidth, viewHeight);

            if (sizeListener != null) {
                sizeListener.onViewSizeChanged(oldOrientedWidth, oldOrientedHeight, orientedWidth, orientedHeight,
                        viewWidth, viewHeight);
            } else {
                logger.warn("OnSessionViewStatusChangeListener null Exception");
            }
        }

        dispatchLayout();
    }

    /**
     * This method should be called when the view size changed.<br>
     * @param width  pixel size of the width
     * @param height pixel size of the height
     */
    public final void setViewSize(final int width, final int height) {
        logger.trace("width:{} height:{}", width, height);
        // An unchanged view size returns early, before any listener call or layout.
        if (viewWidth == width && viewHeight == height) {
            return;
        }

        final int oldViewWidth = viewWidth;
        final int oldViewHeight = viewHeight;

        viewWidth = width;
        viewHeight = height;

        if (sessionView != null) {
            // Scale and offsets are read before the new sizes are pushed to the session view, and
            // those values go to the listener.
            SessionStatus sessionStatus = sessionView.getStatus();
            float scale = sessionStatus.getScale();
            int sessionWidth = sessionStatus.getOffsetX();
            int sessionHeight = sessionStatus.getOffsetY();

            sessionView.setViewSize(viewWidth, this.viewHeight);
            sessionView.setVideoSize(orientedWidth, orientedHeight);

            if (sizeListener != null) {
                sizeListener.onSessionSizeChanged(oldViewWidth, oldViewHeight, viewWidth, viewHeight, scale,
                        sessionWidth, sessionHeight, orientedWidth, orientedHeight);
            } else {
                logger.warn("OnSessionViewStatusChangeListener null Exception");
            }
        }

        dispatchLayout();
    }

    /**
     * The surface is remembered so that a listener set later still receives onSurfaceAttached.
     */
    protected final void attachSurface(Surface surface) {
        this.surface = surface;
        if (surfaceListener != null) {
            surfaceListener.onSurfaceAttached(surface);
        }
    }

    protected final void detachSurface(Surface surface) {
        this.surface = null;
        if (surfaceListener != null) {
            surfaceListener.onSurfaceDetached(surface);
        }
    }

    /**
     * A listener set while a surface is attached gets onSurfaceAttached immediately.
     */
    public final GestureSource setSurfaceListener(SurfaceListener surfaceListener) {
        this.surfaceListener = surfaceListener;
        if (surfaceListener != null && surface != null) {
            surfaceListener.onSurfaceAttached(surface);
        }
        return this;
    }

    public final void setLayoutChecker(LayoutChecker layoutChecker) {
        this.layoutChecker = layoutChecker;
    }

    public void setSizeListener(SizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    /**
     * sessionView must not be null. Its status changes then drive layout through the observer.
     */
    public final GestureSource attachSessionView(InputHost sessionView) {
        this.sessionView = sessionView;
        this.sessionView.addObserver(observer);
        return this;
    }

    /**
     * Returning true skips this layout pass entirely, so applyLayout is not called.
     */
    public interface LayoutChecker {
        boolean canSkipLayout(int viewWidth, int viewHeight, int orientedWidth, int orientedHeight, int rotation,
                              float videoMagnifierScale, float videoMagnifierOffsetX, float videoMagnifierOffsetY);
    }

    public interface SizeListener {
        /**
         * This callback method called when the input size changed.
         *
         * @param oldWidth old pixel size of the width(oriented)
         * @param oldHeight old pixel size of the height(oriented)
         * @param width    new pixel size of the width(oriented)
         * @param height   new pixel size of the height(oriented)
         * @param frameWidth  pixel size of the view width
         * @param frameHeight pixel size of the view height
         */
        void onViewSizeChanged(int oldWidth, int oldHeight, int width, int height, int frameWidth, int frameHeight);

        /**
         * This callback method called when the view size changed.
         *
         * @param oldFrameWidth old pixel size of the width
         * @param oldFrameHeight old pixel size of the height
         * @param frameWidth  new pixel size of the width
         * @param frameHeight new pixel size of the height
         * @param scale  the session scale
         * @param offsetX the x offset of the session
         * @param offsetY the y offset of the session
         * @param orientedWidth pixel size of the width(oriented)
         * @param orientedHeight pixel size of the height(oriented)
         */
        void onSessionSizeChanged(int oldFrameWidth, int oldFrameHeight, int frameWidth, int frameHeight, float scale,
                                  int offsetX, int offsetY, int orientedWidth, int orientedHeight);
    }

    public interface SurfaceListener {
        void onSurfaceAttached(Surface surface);

        void onSurfaceDetached(Surface surface);
    }
}
