/*
 * Opens a VideoDecoderInputQueue, gives it a format, one key frame and a null buffer, reads them
 * back, and expects reads to throw after close.
 */
package com.galsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;

import org.junit.Test;

/** The decoder input queue: copies frames, turns a missing info into end of stream, and refuses reads once closed. */
public class VideoDecoderInputQueueTest {

    @Test
    public void copiesFramesMarksEndOfStreamAndRefusesReadsAfterClose() {
        VideoDecoderInputQueue queue = new VideoDecoderInputQueue(2, true);
        queue.open();
        queue.onFormat(new Decoder.VideoFormat(16, 16, 0, 0));
        ByteBuffer frame = ByteBuffer.wrap(new byte[]{1, 2, 3});
        queue.onBuffer(new Decoder.VideoBufferInfo(Decoder.FLAG_KEY_FRAME, 0, 3, 40L), frame);
        // The source is altered after onBuffer; the read below still yields 1, so the queue kept
        // its own copy.
        frame.put(0, (byte) 9);
        // A null info and buffer become the end-of-stream entry that the second read returns.
        queue.onBuffer(null, null);

        ByteBuffer out = ByteBuffer.allocate(8);
        assertEquals(40L, queue.read(out).pts);
        assertEquals(1, out.get(0));
        assertTrue(queue.read(out).hasFlag(Decoder.FLAG_END_OF_STREAM));

        queue.close();
        try {
            queue.read(out);
            fail("read after close must throw");
        } catch (IllegalStateException expected) {
        }
    }
}
