/*
 * Forwards a stream's format and frames to one sink, either as they are pushed through onFormat
 * and onFrame or, in PULL mode, by pulling them on its own thread. setSink stores the sink and
 * clears the stopped flag. In PULL mode it also starts a thread running run, which reads the
 * format once and then loops allocateBuffer, readFrame and delivery until it is interrupted or
 * readFrame throws. close sets the stopped flag, interrupts and joins that thread, then drops the
 * sink; subclasses supply getFormat, readFrame and allocateBuffer.
 */
package com.galsario.recorder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamPuller<F, I> implements StreamSource<F, I>, StreamSink<F, I>, Runnable {
    private final Logger logger = LoggerFactory.getLogger("ST-Recorder");

    /**
     * Starts true, so pushed frames are dropped until setSink runs; it is volatile because it is
     * written under the lock and read without it.
     */
    private volatile boolean stopped;
    /**
     * Copied to a local before each use, so close clearing it between the null check and the call
     * cannot cause a null dereference.
     */
    private volatile StreamSink<F, I> sink;
    private final StreamSource.StreamMode mode;
    private Thread pullerThread;

    public StreamPuller(@NonNull StreamSource.StreamMode mode) {
        super();
        this.mode = mode;
        this.stopped = true;
    }

    private void startPuller() {
        logger.trace("+");

        // In PULL mode a second setSink only swaps the sink, and the running thread uses the new
        // sink from its next frame.
        if (pullerThread != null) {
            return;
        }

        pullerThread = new Thread(this::run);
        pullerThread.setName("StreamInputPuller");
        pullerThread.start();

        logger.trace("-");
    }

    private void stopPuller() {
        logger.trace("+");

        if (pullerThread != null) {
            try {
                pullerThread.interrupt();
                // join waits until run leaves its loop, so close blocks for as long as a readFrame
                // call ignores the interrupt; if the closing thread is itself interrupted, its
                // flag is restored.
                pullerThread.join();
            } catch (InterruptedException x) {
                logger.error("Exception:\n", x);
                Thread.currentThread().interrupt();
            } finally {
                pullerThread = null;
            }
        } else {
            logger.trace("-");
            return;
        }

        logger.trace("-");
    }

    @Nullable
    @Override
    public F getFormat() throws IllegalStateException {
        return null;
    }

    // Try the best to fill buffer.
    // @return The sample info
    @Nullable
    @Override
    public I readFrame(@NonNull ByteBuffer buf) throws IllegalStateException {
        return null;
    }

    @Override
    public void onFrame(@Nullable I sampleInfo, ByteBuffer buf) {
        if (!stopped) {
            StreamSink<F, I> s = sink;
            if (s != null) {
                s.onFrame(sampleInfo, buf);
            }
        }
    }

    @Override
    public synchronized void close() {
        logger.trace("+");

        stopped = true;

        if (StreamMode.PULL == mode) {
            stopPuller();
        }

        sink = null;

        logger.trace("-");
    }

    @Override
    public void onFormat(@Nullable F fmt) {
        if (!stopped) {
            StreamSink<F, I> s = sink;
            if (s != null) {
                s.onFormat(fmt);
            }
        }
    }

    @Override
    public synchronized void setSink(@NonNull StreamSink<F, I> sink) {
        logger.trace("+");

        this.sink = sink;
        stopped = false;

        if (StreamMode.PULL == mode) {
            startPuller();
        }

        logger.trace("-");
    }

    // @return The buffer to contains the frame.
    protected ByteBuffer allocateBuffer() {
        return null;
    }

    protected boolean isStopped() {
        return stopped;
    }

    //
    // Preconditions:
    //  - mode == PULL
    //  - sink is available.
    //
    // Workflow:
    //        getFormat()
    //          - sink.onFormat()
    //  Loop {
    //          - ByteBuffer buf = allocateBuffer()
    //          - f = readFrame(buf)
    //          - sink.onFrame(f, buf)
    //  }
    @Override
    public final void run() {
        logger.info("StreamInputPuller+");

        F fmt = getFormat();
        logger.trace("format:{}", fmt);

        StreamSink<F, I> s = sink;
        if (fmt != null && s != null) {
            s.onFormat(fmt);
        }

        // The sink is called directly here instead of through onFrame, so delivery is not gated by
        // the stopped flag; close clears the sink only after joining this thread.
        while (!Thread.currentThread().isInterrupted()) {
            ByteBuffer buf = allocateBuffer();
            I f;
            try {
                f = readFrame(buf);
            } catch (IllegalStateException x) {
                // Pass a null frame to the sink and stop pulling.
                logger.warn("readBuffer IllegalStateException:\n", x);
                s = sink;
                if (s != null) {
                    s.onFrame(null, buf);
                }
                break;
            }
            s = sink;
            if (s != null) {
                s.onFrame(f, buf);
            }
        }

        logger.info("StreamInputPuller-");
    }
}
