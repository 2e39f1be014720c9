/*
 * Feeds the SurfaceView's surface lifecycle from its holder into GestureSource as attach, detach
 * and view-size updates. applyLayout then translates and scales the view to fit the current
 * session offset and scale.
 */
package com.galsario.media.video;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GestureProvider extends GestureSource implements SurfaceHolder.Callback {
    private final Logger logger = LoggerFactory.getLogger("ST-Media");

    private final SurfaceView surfaceView;

    public GestureProvider(SurfaceView surfaceView) {
        logger.trace("");

        this.surfaceView = surfaceView;
        // Registering in the constructor means every later create, change and destroy of this
        // view's surface reaches the base class.
        this.surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void applyLayout(int viewWidth, int viewHeight, int videoWidth, int videoHeight, int rotation) {
        // Layout waits until both sizes are nonzero, since a zero divisor below would make the
        // scale infinite.
        if (viewWidth == 0 || viewHeight == 0) {
            logger.debug("view:{} x {} invalid", viewWidth, viewHeight);
            return;
        }

        if (videoWidth == 0 || videoHeight == 0) {
            logger.debug("video:{} x {} invalid", videoWidth, videoHeight);
            return;

        }
        logger.trace("view:{} x {} video:{} x {} @{}",
                viewWidth, viewHeight, videoWidth, videoHeight, rotation);

        float sx;
        float sy;
        // Scale is video size over view size, times the session scale. For example, video 1280,
        // view 640 and scale 1.5 give sx 3.0.
        sx = getSessionScale() * videoWidth / viewWidth;
        sy = getSessionScale() * videoHeight / viewHeight;
        surfaceView.setTranslationX(getSessionWidth());
        surfaceView.setTranslationY(getSessionHeight());
        // A top-left pivot makes scaling grow right and down from the translated origin, not
        // around the centre.
        surfaceView.setPivotX(0F);
        surfaceView.setPivotY(0F);
        surfaceView.setScaleX(sx);
        surfaceView.setScaleY(sy);
        surfaceView.invalidate();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        setViewSize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        attachSurface(surfaceHolder.getSurface());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        detachSurface(surfaceHolder.getSurface());
    }
}
