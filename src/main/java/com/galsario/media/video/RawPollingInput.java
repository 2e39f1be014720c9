/*
 * Pulls raw frames from a FrameSource on a background thread and passes each format and frame to
 * the FrameSink.Base callbacks onFormat and onBuffer. The thread reads the format and sizes a
 * direct buffer for it. It then reads frames into that buffer until a frame is null, invalid or
 * marks a format change, and after that it reads the format again. start launches the thread if
 * none exists, and stop interrupts it and waits for it to finish.
 */
package com.galsario.media.video;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RawPollingInput extends FrameSink.Base {
    private final Logger logger = LoggerFactory.getLogger("ST-Media");
    private final FrameSource input;
    private Thread worker;
    /**
     * Reused across frames and formats. It is replaced only when a format needs more room and is
     * never shrunk.
     */
    private ByteBuffer buffer;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            logger.info("+ start polling raw data for FFmpeg");

            // The interrupt flag is checked between reads, in both this loop and the inner one.
            while (!Thread.currentThread().isInterrupted()) {
                final Decoder.VideoFormat format = input.getFormat();
                // onFormat is called before the null check, so it also learns of the null format
                // that ends the thread.
                onFormat(format);
                if (format == null) {
                    logger.warn("exit for format invalid");
                    break;
                }
                logger.debug("width:{} height:{} rotate:{}", format.width, format.height, format.rotate);
                // Allocates 1.5 bytes per pixel. For example, 1280x720 gives 1,382,400 bytes.
                int capacity = format.width * format.height * 3 / 2;
                if (buffer == null || buffer.capacity() < capacity) {
                    buffer = ByteBuffer.allocateDirect(capacity);
                }

                // leaving this loop reads the format again
                while (!Thread.currentThread().isInterrupted()) {
                    final Decoder.VideoBufferInfo bufferInfo = input.readFrame(buffer);
                    // onBuffer is called before the loop tests the result, so it may receive a
                    // null info.
                    onBuffer(bufferInfo, buffer);

                    // Leaves only the inner loop. The outer loop then reads the format again, so
                    // the thread ends only on an interrupt or a null format.
                    if (bufferInfo == null || (bufferInfo.flags & Decoder.FLAG_INVALID) > 0) {
                        logger.warn("exit for buffer invalid");
                        break;
                    }

                    if ((bufferInfo.flags & Decoder.FLAG_FORMAT_CHANGED) > 0) {
                        logger.warn("video format changed");
                        break;
                    }
                }
            }

            logger.info("-");
        }
    };


    public RawPollingInput(final FrameSink output, final FrameSource input) {
        super(output);
        this.input = input;
    }

    public void stop() {
        try {
            if (worker != null) {
                worker.interrupt();
                // worker is cleared only after join returns, so start cannot launch a second
                // thread while the first is still running.
                worker.join();
                worker = null;
            }
        } catch (InterruptedException ex) {
            logger.warn("Failed to join worker", ex);
            // Restores the caller's interrupt flag. worker stays set, so a later stop call can
            // interrupt and join it again.
            Thread.currentThread().interrupt();
        }
    }

    public void start() {
        // Does nothing while a worker already exists.
        if (worker == null) {
            worker = new Thread(pollTask);
            worker.setName("Codec");
            worker.start();
        }
    }
}
