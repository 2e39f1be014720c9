/*
 * Hands frames one at a time between a producer and a consumer through a single slot guarded by
 * one monitor. The consumed flag marks the slot empty. submitFrame waits until the flag is true,
 * stores the frame and clears the flag. readFrame waits until it is false, copies the frame into
 * the caller's buffer and sets it again, and each side notifies the other. getFormat blocks until
 * setFormat supplies a first format. open must precede use, and close wakes all waiters and
 * empties the slot.
 */
package com.galsario.media.video;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A synchronous queue that you can offer data in one thread
 * and pull back data in another thread.
 */
public class SingleSlotFrameQueue implements FrameSink, FrameSource {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");
    /**
     * Static and non-final; when true, both sides log the whole frame and its last ten bytes.
     */
    private static boolean DUMP_ENABLED = false;

    private volatile Decoder.VideoFormat format;

    /**
     * With copyInput false this is the producer's own buffer; with copyInput true it is one buffer
     * reused across frames.
     */
    private volatile ByteBuffer buffer;
    private volatile Decoder.VideoBufferInfo info;

    private boolean open;
    /**
     * Starts true, so the slot is empty and the first submitFrame does not wait.
     */
    private boolean consumed = true;
    /**
     * A private empty array used only as the monitor, so no outside code can lock on it or notify
     * it.
     */
    private final byte[] lock = new byte[0];
    private final boolean copyInput;

    public SingleSlotFrameQueue(boolean copyInput) {
        this.copyInput = copyInput;
    }

    /**
     * Copies in from position zero to its limit into the reused slot buffer, growing it only when
     * in's capacity is larger. It then rewinds in and flips the slot buffer: capacity 8192 with
     * limit 3000 copies 3000 bytes. A null input returns the current slot buffer untouched.
     */
    private ByteBuffer copyInto(ByteBuffer in) {
        if (in == null) {
            return this.buffer;
        }

        if (this.buffer == null || this.buffer.capacity() < in.capacity()) {
            this.buffer = ByteBuffer.allocate(in.capacity());
        }

        in.rewind();
        this.buffer.clear();
        this.buffer.put(in);
        in.rewind();
        this.buffer.flip();

        return this.buffer;
    }

    private void resetState() {
    }

    private boolean isOpen() {
        return open;
    }

    @Nullable
    @Override
    public Decoder.VideoFormat getFormat() throws IllegalStateException {
        synchronized (lock) {
            if (!isOpen()) {
                throw new IllegalStateException("Input had already closed or not opened yet");
            }

            // Rechecked in a loop because wait may return spuriously or on close; afterwards
            // whatever format is set is returned, which may be null.
            while (isOpen() && this.format == null) {
                try {
                    LOG.debug("wait video fmt");

                    lock.wait();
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
    public Decoder.VideoBufferInfo readFrame(@NonNull ByteBuffer output) throws IllegalStateException {
        synchronized (lock) {
            if (!isOpen()) {
                throw new IllegalStateException("Input had already closed or not opened yet");
            }

            // Ends with a frame pending, or on close or interrupt, after which null is returned.
            while (isOpen() && consumed) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                    LOG.error("Exception:\n", ie);
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            Decoder.VideoBufferInfo info = null;
            if (isOpen() && !consumed) {
                info = this.info;

                if(DUMP_ENABLED) {
                    LOG.trace("vbuffer:{}",buffer);
                    buffer.rewind();
                    byte [] vbuffer = new byte[buffer.remaining()];
                    buffer.get(vbuffer);
                    LOG.debug("dump read buffer:\n{}",vbuffer);
                    final int DUMP_SIZE = 10;
                    int index = vbuffer.length - DUMP_SIZE;
                    byte [] dumpBuffer = new byte[DUMP_SIZE];
                    buffer.rewind();
                    buffer.position(index);
                    buffer.get(dumpBuffer);
                    LOG.info("dump the last ten bytes:{}",dumpBuffer);
                }
                // Rewinding also undoes any position the dump left, so the output gets bytes from
                // zero to the limit; it needs that much room or put throws
                // BufferOverflowException.
                buffer.rewind();
                output.clear();
                output.put(buffer);
                buffer.rewind();
                output.flip();
                // Marking the slot empty and notifying releases a producer waiting in submitFrame.
                consumed = true;
                lock.notifyAll();
            }

            return info;
        }
    }

    @Override
    public void setFormat(@Nullable final Decoder.VideoFormat format) {
        LOG.trace("format:{}", format);
        synchronized (lock) {
            if (!Decoder.VideoFormat.equals(this.format, format)) {
                boolean prevNonNull = this.format != null;
                this.format = format;

                // getFormat waits only while the format is null, so only the first non-null format
                // has waiters to wake.
                if (!prevNonNull) {
                    lock.notifyAll();
                }
            }
        }
    }

    @Override
    public void close() {
        LOG.trace("+");
        synchronized (lock) {
            this.open = false;
            lock.notifyAll();
            // Dropping the pending frame means a reopened queue starts with nothing to read; the
            // format is kept, so getFormat after a reopen returns at once.
            buffer = null;
            info = null;
            consumed = true;
        }
        LOG.trace("-");
    }

    @Override
    public void submitFrame(@Nullable Decoder.VideoBufferInfo info, ByteBuffer input) {
        synchronized (lock) {
            if (!isOpen()) {
                return;
            }
            // A missing info becomes an invalid-flagged one with zero fields, and a missing buffer
            // an empty one, so readers never see null.
            if (info == null) {
                info = new Decoder.VideoBufferInfo(Decoder.FLAG_INVALID, 0, 0, 0);
            }
            if (input == null) {
                input = ByteBuffer.allocate(0);
            }

            // Blocks until the previous frame is read; on close or interrupt the loop ends and the
            // new frame is dropped.
            while (isOpen() && !this.consumed) {
                try {
                    LOG.debug("wait consumer");

                    lock.wait();

                } catch (InterruptedException ie) {
                    LOG.trace("Exception:\n", ie);
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            if (isOpen() && consumed) {
                this.info = info;
                // Without copying, the producer must leave its buffer unchanged until the reader
                // copies it out.
                this.buffer = this.copyInput ? copyInto(input) : input;
                if(DUMP_ENABLED) {
                    LOG.trace("vbuffer:{}",this.buffer);
                    this.buffer.rewind();
                    byte [] vbuffer = new byte[this.buffer.remaining()];
                    this.buffer.get(vbuffer);
                    LOG.debug("dump write buffer:\n{}",vbuffer);
                    final int DUMP_SIZE = 10;
                    int index = vbuffer.length - DUMP_SIZE;
                    byte [] dumpBuffer = new byte[DUMP_SIZE];
                    this.buffer.rewind();
                    this.buffer.position(index);
                    this.buffer.get(dumpBuffer);
                    LOG.info("dump the last ten bytes:{}",dumpBuffer);
                }

                consumed = false;
                lock.notifyAll();
            }
        }
    }

    @VisibleForTesting
    public int getPendingCount() {
        // Reads consumed outside the monitor, so the result is only a snapshot.
        return this.consumed ? 0 : 1;
    }

    @Override
    public void open() {
        LOG.trace("");
        synchronized (lock) {
            this.open = true;
        }
    }
}
