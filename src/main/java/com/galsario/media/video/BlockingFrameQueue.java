/*
 * Passes video frames from a producer thread to a consumer thread through a bounded pool of
 * reusable slots. Two queues hold the slots: free ones wait for submitFrame, and filled ones wait
 * for readFrame. Every call synchronizes and waits on the filled queue's monitor. open must come
 * first to create the slots. submitFrame blocks while no slot is free, and readFrame blocks while
 * none is filled, returning each slot to the free queue after copying it out. close wakes all
 * waiters and drops every slot, including queued frames.
 */
package com.galsario.media.video;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlockingFrameQueue implements FrameSink, FrameSource {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    private class QueuedFrame {
         @NonNull
         private Decoder.VideoBufferInfo info;
         @NonNull
         private ByteBuffer buffer;

        public QueuedFrame(
                 @NonNull Decoder.VideoBufferInfo info,
                 @NonNull ByteBuffer buffer) {
            this.info = info;
            this.buffer = buffer;
        }
    }

    /**
     * The number of slots open creates, and also the bound of both queues.
     */
    private final int capacity;
    /**
     * Written only under the filled monitor; close leaves it set, so after a reopen getFormat
     * returns the old format at once.
     */
    private volatile Decoder.VideoFormat format;
    private boolean open;
    private final LinkedBlockingQueue<QueuedFrame> filled;
    private final LinkedBlockingQueue<QueuedFrame> free;
    /**
     * When false, submitted buffers are queued by reference, so the producer must leave a buffer
     * unchanged until a reader has copied it.
     */
    private final boolean copyInput;

    public BlockingFrameQueue(final int capacity, final boolean copyInput) {
        this.capacity = capacity;
        this.filled = new LinkedBlockingQueue<>(capacity);
        this.free = new LinkedBlockingQueue<>(capacity);
        this.copyInput = copyInput;
    }

    /**
     * Copies src from position zero to its limit into dst, reusing dst when its capacity is at
     * least src's and allocating otherwise. For example, a src of capacity 4096 with limit 1200
     * yields a 4096-byte dst holding 1200 bytes, flipped to read 0 to 1200. src is rewound again
     * afterwards, and a null src returns dst unchanged.
     */
    private ByteBuffer copyInto(final ByteBuffer src, @Nullable ByteBuffer dst) {
        if (src == null) {
            return dst;
        }

        if (dst == null || dst.capacity() < src.capacity()) {
            dst = ByteBuffer.allocate(src.capacity());
        }

        src.rewind();
        dst.clear();
        dst.put(src);
        src.rewind();
        dst.flip();

        return dst;
    }

    private boolean isOpen() {
        return this.open;
    }

    @Nullable
    @Override
    public Decoder.VideoFormat getFormat() throws IllegalStateException {
        synchronized (filled) {
            if (!isOpen()) {
                throw new IllegalStateException("Input had already closed or not opened yet");
            }

            // Rechecked in a loop because wait can return spuriously and close also notifies; on
            // close or interrupt whatever format is set is returned, possibly null.
            while (isOpen() && format == null) {
                try {
                    LOG.debug("wait video fmt");

                    filled.wait();
                } catch (InterruptedException ie) {
                    LOG.error("Exception:\n", ie);
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            return format;
        }
    }

    @Nullable
    @Override
    public Decoder.VideoBufferInfo readFrame(@NonNull final ByteBuffer buffer) throws IllegalStateException {
        synchronized (filled) {
            if (!isOpen()) {
                throw new IllegalStateException("Input had already closed or not opened yet");
            }

            Decoder.VideoBufferInfo info = null;
            QueuedFrame frame = null;
            // Ends with a frame, or with none when closed or interrupted, in which case null is
            // returned.
            while (isOpen()) {
                // wait for new frame submitted
                frame = filled.poll();

                if (frame != null) {
                    break; // got filled frame
                } else {
                    try {
                        filled.wait();
                    } catch (InterruptedException ie) {
                        LOG.error("Exception:\n", ie);
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }

            if (isOpen() && frame != null) {
                // The output buffer needs room for the frame's bytes from zero to its limit, or
                // put throws BufferOverflowException.
                frame.buffer.rewind();
                buffer.clear();
                buffer.put(frame.buffer);
                frame.buffer.rewind();
                buffer.flip();

                info = frame.info;

                // Recycling the slot and notifying wakes a producer blocked in submitFrame waiting
                // for a free slot.
                this.free.offer(frame);
                filled.notifyAll();
            }

            return info;
        }
    }

    @Override
    public void setFormat(@Nullable final Decoder.VideoFormat format) {
        LOG.trace("format:{}", format);
        synchronized (filled) {
            if (!Decoder.VideoFormat.equals(this.format, format)) {
                boolean prevNonNull = this.format != null;
                this.format = format;

                // Waiters in getFormat wait only while the format is null, so only the first
                // non-null format has anyone to wake.
                if (!prevNonNull) {
                    filled.notifyAll();
                }
            }
        }
    }

    @Override
    public void close() {
        LOG.trace("+");
        synchronized (filled) {
            // Waiting readers and writers leave their loops once they regain the monitor, see open
            // false, and return without a frame.
            this.open = false;
            filled.notifyAll();
            filled.clear();
            free.clear();
        }
        LOG.trace("-");
    }

    @Override
    public void submitFrame(@Nullable Decoder.VideoBufferInfo info, ByteBuffer buffer) {
        synchronized (filled) {
            // Unlike the reading side, a closed queue drops the frame silently rather than
            // throwing.
            if (!isOpen()) {
                return;
            }
            // A missing info becomes an invalid-flagged one with zero fields, and a missing buffer
            // an empty one, so readers never receive null parts.
            if (info == null) {
                info = new Decoder.VideoBufferInfo(Decoder.FLAG_INVALID, 0, 0, 0);
            }
            if (buffer == null) {
                buffer = ByteBuffer.allocate(0);
            }

            QueuedFrame frame = null;
            while (isOpen()) {
                frame = free.poll();
                if (frame != null) {
                    break; // found free frame slot
                } else {
                    try {
                        filled.wait();
                    } catch (InterruptedException ie) {
                        LOG.error("Exception:\n", ie);
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }

            if (isOpen() && frame != null) {
                frame.info = info;
                frame.buffer = copyInput ? copyInto(buffer, frame.buffer) : buffer;

                // If the filled queue is already full, the offer returns false and the frame is
                // dropped without notice.
                if (filled.offer(frame)) {
                    filled.notifyAll();
                }
            }
        }
    }

    @VisibleForTesting
    public int getQueuedCount() {
        return filled.size();
    }

    @Override
    public void open() {
        LOG.trace("");
        synchronized (filled) {
            this.open = true;

            // fill the free queue
            for (int i = 0; i < capacity; i++) {
                QueuedFrame frame = new QueuedFrame(new Decoder.VideoBufferInfo(), ByteBuffer.allocate(0));
                free.offer(frame);
            }
        }
    }
}
