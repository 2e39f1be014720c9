/*
 * Base for renderers that registers itself as the layout's surface listener and, on each format
 * change, passes the frame width, height and rotation on to the layout; the other decoder and
 * surface callbacks do nothing here.
 */
package com.galsario.media.video;

import android.view.Surface;

import androidx.annotation.CallSuper;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseVideoRenderer implements DecoderCallback, VideoLayoutBase.SurfaceListener {
    private final Logger logger = LoggerFactory.getLogger("ST-Media");
    private final VideoLayoutBase decoder;

    protected BaseVideoRenderer(VideoLayoutBase decoder) {
        logger.trace("");
        this.decoder = decoder;
        decoder.setSurfaceListener(this);
    }

    @Override
    public void onSurfaceAttached(Surface surface) {
        logger.trace("");
    }

    @Override
    public void onSurfaceDetached(Surface surface) {
        logger.trace("");
    }

    @Override
    public void onDecoderStarted(Decoder decoder) {
    }

    @Override
    @CallSuper
    public void onFormatChanged(Decoder decoder, Decoder.VideoFormat format) {
        this.decoder.setInputSize(format.width, format.height, format.rotate);
    }

    @Override
    public void onFrameDecoded(Decoder decoder, Decoder.VideoBufferInfo info, ByteBuffer buffer) {
    }
}
