/*
 * Pumps frames from a FrameSource into the base video sink on its own thread. Each outer pass
 * writes the source's current format, sizes a reusable direct buffer for one YUV 4:2:0 frame, and
 * then writes each buffer read into it until an invalid buffer or a format change starts the next
 * pass. A null format is still written and then ends the thread. open starts the thread once, and
 * close interrupts and joins it.
 */
package com.galsario.video;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrameFeeder  extends ControllableDecoder.BaseVideoSink {
    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            logger.info("+ start polling raw data for FFmpeg");
            while (!Thread.currentThread().isInterrupted()) {
                Decoder.VideoFormat format = source.getFormat();

                // Written before the null check, so the sink also receives the null that ends the
                // thread.
                writeFormat(format);
                if (format == null) {
                    logger.warn("exit for format invalid");
                    break;
                }

                logger.debug("width:{} height:{} rotate:{}",
                        format.width, format.height, format.rotate
                );

                // For example, 1280x720 gives 1280 * 720 * 3 / 2 = 1382400 bytes.
                int cap = format.width * format.height * 3 / 2; // YUV 420
                // The buffer only grows and is kept across formats whenever it is already large
                // enough.
                if ( frameBuffer == null || frameBuffer.capacity() < cap ) {
                    frameBuffer = ByteBuffer.allocateDirect(cap);
                }
                while (!Thread.currentThread().isInterrupted()) {
                    Decoder.VideoBufferInfo info = source.read(frameBuffer);
                    // Written before the flag checks, so the sink also receives the invalid or
                    // format-changed buffer.
                    writeBuffer(info,frameBuffer);
                    if (info == null || (info.flags & Decoder.FLAG_BUFFER_INVALID) > 0) {
                        logger.warn("exit for buffer invalid");
                        break;
                    }

                    if ((info.flags & Decoder.FLAG_FORMAT_CHANGED) > 0) {
                        logger.warn("video format changed");
                        break;
                    }
                }

            }
            logger.info("-");
        }
    };

    private final FrameSource source;

    private Thread workerThread;

    private ByteBuffer frameBuffer;

    public FrameFeeder(ControllableDecoder decoder, FrameSource source) {
        super(decoder);
        this.source = source;
    }

    /**
     * Blocks until the worker exits. If interrupted, it keeps workerThread set and restores the
     * caller's interrupt flag.
     */
    public void close() {
        try {
            if (workerThread != null) {
                workerThread.interrupt();
                workerThread.join();
                workerThread = null;
            }
        } catch (InterruptedException e) {
            logger.warn("Failed to join worker", e);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Does nothing while a worker thread is still recorded.
     */
    public void open() {
        if (workerThread == null) {
            workerThread = new Thread(pollTask);
            workerThread.setName("Codec");
            workerThread.start();
        }
    }

}
