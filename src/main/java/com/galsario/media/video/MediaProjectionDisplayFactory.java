/*
 * Creates a VirtualDisplay from a MediaProjection that renders into a given Surface, with
 * callbacks delivered on the supplied Handler. Both callbacks start as objects that only write
 * trace logs, and the setters can replace them. createDisplay reads the callback fields when it
 * runs, so a setter must be called before createDisplay to affect that display.
 */
package com.galsario.media.video;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;

import androidx.annotation.RequiresApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaProjectionDisplayFactory implements VirtualDisplayFactory {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");
    private final MediaProjection projection;
    private final Handler handler;

    public MediaProjectionDisplayFactory(MediaProjection projection, Handler handler) {
        this.projection = projection;
        this.handler = handler;
    }

    @Override
    public VirtualDisplay createDisplay(int width, int height, Surface surface) {
        logger.trace("width={} height={} surface={}", width, height, surface);
        // Registers the projection callback on every call, before the display is created, so that
        // stop and captured-content events for this projection reach it.
        projection.registerCallback(projectionCallback, handler);
        // Passes width and height through unchanged. Density is fixed at DENSITY_HIGH and the
        // auto-mirror flag is set, and display events go to displayCallback on the same handler.
        return projection.createVirtualDisplay("Examplesoft", width, height,
                DisplayMetrics.DENSITY_HIGH, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                surface, displayCallback, handler
        );
    }

    /**
     * Setter to VirtualDisplay Callback
     *
     * @param displayCallback Callback
     */
    public void setDisplayCallback(VirtualDisplay.Callback displayCallback) {
        this.displayCallback = displayCallback;
    }

    /**
     * Setter to MediaProjection Callback
     *
     * @param projectionCallback Callback
     */
    public void setProjectionCallback(MediaProjection.Callback projectionCallback) {
        this.projectionCallback = projectionCallback;
    }

    /**
     * Default callback that only logs. onStop and the captured-content events change no state
     * here.
     */
    private MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            logger.trace("");
        }

        @Override
        public void onCapturedContentResize(int width, int height) {
            logger.trace("width={} height={}", width, height);
        }

        @Override
        public void onCapturedContentVisibilityChanged(boolean isVisible) {
            logger.trace("isVisible={}", isVisible);
        }
    };

    /**
     * Default display callback that only logs pause, resume and stop.
     */
    private VirtualDisplay.Callback displayCallback = new VirtualDisplay.Callback() {
        @Override
        public void onPaused() {
            logger.trace("");
        }

        @Override
        public void onResumed() {
            logger.trace("");
        }

        @Override
        public void onStopped() {
            logger.trace("");
        }
    };
}
