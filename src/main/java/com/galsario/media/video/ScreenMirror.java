package com.galsario.media.video;

import android.annotation.TargetApi;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;

import androidx.annotation.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mirrors a MediaProjection into a virtual display that draws into the attached surface.
 */
@TargetApi(VERSION_CODES.LOLLIPOP)
public class ScreenMirror implements SurfaceOutput {

    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Media");
    public interface ResolutionListener {
        void onResolutionChanged(int width, int height, int rotation);
    }

    /**
     * The same density is used when creating and when resizing the display.
     */
    private final int dpi = 240;

    private Surface surface;
    private VirtualDisplay virtualDisplay;
    private MediaProjection projection;
    /**
     * Used until setSize changes it.
     */
    private int width = 1280;
    private int height = 720;

    private ResolutionListener resolutionListener;
    private final Handler handler;

    public ScreenMirror() {
       this(null);
    }

    public ScreenMirror(Handler handler) {
        LOGGER.trace("");
        this.handler = handler;
    }

    /**
     * Posted to handler when one was given; otherwise it runs on the calling thread while that
     * thread still holds this object's lock.
     */
    private void notifyResolution(final VirtualDisplay virtualDisplay) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (resolutionListener!=null) {
                    Display display = virtualDisplay.getDisplay();
                    resolutionListener.onResolutionChanged(display.getWidth(), display.getHeight(), display.getRotation());
                }
            }
        };

        if (handler!=null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    public synchronized void attachSurface(Surface surface) {
        LOGGER.trace("surface:{}", surface);
        this.surface = surface;
        if (virtualDisplay!=null) {
            virtualDisplay.setSurface(surface);
            LOGGER.trace("attach virtual display:{}", virtualDisplay);
        }
    }

    /**
     * Does nothing when the size is unchanged. Before capture it only stores the size; during
     * capture it resizes the display and notifies the listener.
     */
    public synchronized void setSize(int width, int height) {
        LOGGER.trace("width:{} height:{}", width, height);
        if (this.width!=width || this.height!=height) {
            this.width = width;
            this.height = height;
            if (virtualDisplay!=null) {
                LOGGER.debug("Resize the display to {}x{}", width, height);
                virtualDisplay.resize(this.width, this.height, dpi);
                notifyResolution(virtualDisplay);
            }
        }
    }

    public ScreenMirror setResolutionListener(ResolutionListener cb) {
        LOGGER.trace("cb:{}", cb);
        resolutionListener = cb;
        return this;
    }

    public ScreenMirror setProjection(@NonNull MediaProjection projection) {
        LOGGER.trace("projection:{}", projection);
        this.projection = projection;
        return this;
    }

    /**
     * Returns false when no projection is set or the display cannot be created.
     */
    public synchronized boolean startCapture() {
        LOGGER.trace("");
        if (projection == null) {
            LOGGER.warn("no projection");
            return false;
        }

        if (virtualDisplay!=null) {
            LOGGER.warn("duplicated display, force override");
            virtualDisplay.setSurface(null);
            virtualDisplay.release();
            virtualDisplay = null;
        }

        boolean created = false;
        projection.registerCallback(projectionCallback, handler);
        try {
            virtualDisplay = projection.createVirtualDisplay("Galsario",
                    width,
                    height,
                    dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    surface,
                    displayCallback,
                    handler);
            LOGGER.debug("create virtual display:{}", virtualDisplay);
            created = true;
        } catch (SecurityException e) {
            LOGGER.warn("failed to create virtual display - {}", e.getMessage());
        }
        if (virtualDisplay!=null) {
            notifyResolution(virtualDisplay);
        }
        return created;
    }

    /**
     * The projection is stopped and cleared, so capturing again needs a new setProjection.
     */
    public synchronized void stopCapture() {
        LOGGER.trace("");
        try {
            if (projection!=null) {
                projection.unregisterCallback(projectionCallback);
                projection.stop();
                projection = null;
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to stop MediaProjection - {}", e.getMessage());
        }
        if (virtualDisplay!=null) {
            LOGGER.trace("release virtual display:{}", virtualDisplay);
            // The surface is detached before the display is released.
            virtualDisplay.setSurface(null);
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    private final VirtualDisplay.Callback displayCallback = new VirtualDisplay.Callback() {
        @Override
        public void onPaused() {
            LOGGER.trace("");
        }

        @Override
        public void onResumed() {
            LOGGER.trace("");
        }

        @Override
        public void onStopped() {
            LOGGER.trace("");
        }
    };

    private final MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            LOGGER.debug("Projection stop");
        }
    };
}
