/*
 * Connects a TextureView to the video layout logic. When the view's SurfaceTexture becomes
 * available, it is wrapped in a Surface, attached and its size reported. Size changes are
 * forwarded, and on destruction the Surface is detached and released. applyLayout turns the view
 * size, video size, rotation and session scale into a transform matrix on the view.
 */
package com.galsario.media.video;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextureViewRenderer extends VideoLayoutBase implements TextureView.SurfaceTextureListener {
    private final Logger logger = LoggerFactory.getLogger("ST-Media");

    private final TextureView textureView;
    /**
     * Non-null only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed.
     */
    private Surface textureSurface;

    public TextureViewRenderer(final TextureView tv) {
        logger.trace("");
        textureView = tv;
        textureView.setSurfaceTextureListener(this);
    }

    @Override
    protected void applyLayout(int viewWidth, int viewHeight, int videoWidth, int videoHeight, int rotation) {
        // A zero size on either side skips the layout and leaves the previous transform in place.
        if ((viewWidth == 0) || (viewHeight == 0)) {
            logger.debug("view:{}x{} invalid", viewWidth, viewHeight);
            return;
        }

        if ((videoWidth == 0) || (videoHeight == 0)) {
            logger.debug("video:{}x{} invalid", videoWidth, videoHeight);
            return;
        }

        logger.trace("view:{}x{} video:{}x{}@{}, zoom:{}", viewWidth, viewHeight, videoWidth, videoHeight, rotation, getSessionScale());
        Matrix matrix = textureView.getTransform(null);

        // Normalized into 0..359, so -90 becomes 270 and 450 becomes 90. Only 90, 180 and 270 add
        // a rotation; other values keep the scale alone.
        while(rotation < 0) {
            rotation += 360;
        }
        rotation %= 360;

        // TextureView stretches its content to the view, so dividing video size by view size,
        // times the session scale, gives the content its own pixel size. A 1920x1080 video in a
        // 1080x1920 view at scale 1 yields about 1.78 by 0.5625.
        matrix.setScale((float)videoWidth * getSessionScale() / (float)viewWidth,(float)videoHeight * getSessionScale() / (float)viewHeight, 0, 0);

        if (rotation == 90) {
            // Rotating 90 degrees about the origin moves the content to negative x, so it is
            // shifted right by its scaled height. 270 likewise shifts down by the scaled width,
            // while 180 turns about the content's centre and stays in place.
            matrix.postRotate(rotation, 0, 0);
            matrix.postTranslate((float) videoHeight * getSessionScale(), 0);
        } else if (rotation == 180) {
            matrix.postRotate(rotation, ((float) videoWidth * getSessionScale()) / 2, ((float) videoHeight * getSessionScale()) / 2);
        } else if (rotation == 270) {
            matrix.postRotate(rotation, 0, 0);
            matrix.postTranslate(0, (float) videoWidth * getSessionScale());
        }

        // The getSessionWidth and getSessionHeight values are applied last, as an offset in view
        // pixels.
        matrix.postTranslate(getSessionWidth(), getSessionHeight());

        textureView.setTransform(matrix);
        textureView.invalidate();

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        textureSurface = new Surface(surface);
        attachSurface(textureSurface);
        setViewSize(width, height);
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture. textureSurface is detached and
     * released first.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
        detachSurface(textureSurface);
        textureSurface.release();
        textureSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        setViewSize(width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
