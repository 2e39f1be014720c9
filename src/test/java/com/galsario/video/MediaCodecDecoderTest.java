package com.galsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.galsario.remote.video.VideoViewFactory;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

/** Session video: frames written to the decoder input queue are decoded by MediaCodec into the view's sink. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaCodecDecoderTest {

    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void framesReachTheSurfaceSinkThroughTheCodec() throws Exception {
        ShadowMediaCodec.addDecoder("video/avc",
                new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
        VideoDecoderInputQueue queue = new VideoDecoderInputQueue(2, true);
        MediaCodecDecoder decoder = new MediaCodecDecoder();
        decoder.setInput(queue);
        SurfaceVideoSink sink = new SurfaceVideoSink(new SinkConfig());
        VideoViewFactory.SinkHolder holder = new VideoViewFactory.SinkHolder(sink);
        decoder.setSurfaceHolder(holder);
        sink.setDecoder(decoder);

        // SURFACE mode waits for the view's surface before the codec starts
        decoder.start(Decoder.Mode.SURFACE);
        sink.attachSurface(new Surface(new SurfaceTexture(0)));

        queue.onFormat(new Decoder.VideoFormat(320, 240, 0, 0));
        for (int i = 0; i < 5; i++) {
            ByteBuffer frame = ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x65, (byte) i});
            queue.onBuffer(new Decoder.VideoBufferInfo(Decoder.FLAG_KEY_FRAME, 0, 6, i * 33L), frame);
        }
        assertTrue(waitFor(() -> holder.getFrameCount() >= 3));
        assertEquals(320, decoder.getFormat().width);

        decoder.stop();
        decoder.release();
        assertNull(decoder.getFormat());
    }

    @Test
    public void closedQueueEndsReadsAndNullInfoBecomesEndOfStream() {
        VideoDecoderInputQueue queue = new VideoDecoderInputQueue(2, true);
        queue.open();
        queue.onFormat(new Decoder.VideoFormat(16, 16, 0, 0));
        queue.onBuffer(null, null);
        ByteBuffer out = ByteBuffer.allocate(8);
        assertTrue(queue.read(out).hasFlag(Decoder.FLAG_END_OF_STREAM));
        queue.close();
        try {
            queue.read(out);
        } catch (IllegalStateException expected) {
            return;
        }
        throw new AssertionError("read after close must throw");
    }
}
