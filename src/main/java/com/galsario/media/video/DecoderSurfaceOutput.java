/*
 * Passes the display surface from the attach and detach callbacks to a Decoder. The surface and
 * the decoder can arrive in either order, and whichever comes second makes the link. Detaching the
 * surface clears the decoder's surface.
 */
package com.galsario.media.video;

import android.view.Surface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DecoderSurfaceOutput extends BaseVideoRenderer {
    private final Logger logger = LoggerFactory.getLogger("ST-Media");

    private Decoder decoder;
    private Surface surface;

    public DecoderSurfaceOutput(GestureSource source) {
        super(source);
        logger.trace("");
    }

    @Override
    public void onSurfaceAttached(Surface surface) {
        super.onSurfaceAttached(surface);
        logger.trace("");
        this.surface = surface;
        if (decoder != null) {
            decoder.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceDetached(Surface surface) {
        super.onSurfaceDetached(surface);
        logger.trace("");
        this.surface = null;
        if (decoder != null) {
            decoder.setSurface(null);
        }
    }

    /**
     * If a surface is already attached, it is bound to the new decoder at once. Returns this for
     * chaining.
     */
    public DecoderSurfaceOutput setDecoder(Decoder decoder) {
        this.decoder = decoder;
        if (decoder != null && surface != null) {
            decoder.setSurface(surface);
        }
        return this;
    }
}
