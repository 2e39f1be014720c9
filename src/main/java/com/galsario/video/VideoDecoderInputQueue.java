/*
 * Bounded handoff of encoded video buffers from a producer, which calls onFormat and onBuffer, to
 * a consumer, which calls getFormat and read. A fixed pool of nodes moves from freeQueue to
 * filledQueue and back, so the producer can get at most capacity buffers ahead. Every wait and
 * notify uses the monitor of filledQueue. Call open before getFormat or read, or they throw
 * IllegalStateException. onBuffer silently drops input while the queue is closed. When copyInput
 * is false, the producer's own buffer is queued and copied out only at read time.
 */
package com.galsario.video;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.video.Decoder.VideoBufferInfo;
import com.galsario.video.Decoder.VideoFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoDecoderInputQueue implements ControllableDecoder, FrameSource {
    private final Logger log=LoggerFactory.getLogger("ST-Video");

    /**
     * Waits are bounded so that each loop rechecks opened and notices close even if a notification
     * is missed.
     */
    private static final long WAIT_TIMEOUT_MS=100L;

    /**
     * Number of nodes that open creates; it is also the bound of both queues.
     */
    private final int capacity;
    private final LinkedBlockingQueue<BufferNode> filledQueue;
    private final LinkedBlockingQueue<BufferNode> freeQueue;
    private final boolean copyInput;

    /**
     * false before open and after close. While false, read and getFormat throw and onBuffer
     * returns without queuing.
     */
    private volatile boolean opened;
    /**
     * null until the first onFormat, and reset to null by close. getFormat waits while it is null.
     */
    private volatile Decoder.VideoFormat videoFormat;

    private static final String TAG="DecoderInputQueue";

    public VideoDecoderInputQueue(int capacity,boolean copyInput) {
        this.capacity=capacity;
        this.filledQueue=new LinkedBlockingQueue<>(capacity);
        this.freeQueue=new LinkedBlockingQueue<>(capacity);
        this.copyInput=copyInput;
        if(!copyInput) log.warn("[{}] works without copy, the producer buffer MUST stay valid until consumed",TAG);
        log.debug("[{}] create, capacity:{}, copyable:{}", TAG,capacity,copyInput);
    }

    /**
     * Copies the whole content of src into dst, allocating a new dst when it is
     * missing or too small. Returns dst unchanged when src is null.
     */
    private ByteBuffer copyBuffer(ByteBuffer src,ByteBuffer dst) {
        if(null==src) return dst;

        // The destination is reused when its capacity is large enough. For example, a 4096-byte
        // frame into a 1024-byte node allocates a new 4096-byte buffer, and a following 2048-byte
        // frame then reuses it.
        if(null==dst || dst.capacity()<src.capacity()) {
            dst=ByteBuffer.allocate(src.capacity());
        }

        ((Buffer) src).rewind();
        ((Buffer) dst).clear();
        // Afterwards src is rewound so the producer's buffer is left at position 0, and dst is
        // flipped so it reads from 0 up to the copied length.
        dst.put(src);

        ((Buffer) src).rewind();
        ((Buffer) dst).flip();
        return dst;
    }

    /**
     * Pool entry pairing frame metadata with its payload. Nodes are reused, and onBuffer
     * overwrites both fields each time.
     */
    private class BufferNode {
        @NonNull private VideoBufferInfo info;
        @NonNull private ByteBuffer buffer;

        public BufferNode(@NonNull VideoBufferInfo info, @NonNull ByteBuffer buffer) {
            this.info=info;
            this.buffer=buffer;
        }
    }
    private boolean isOpen() { return opened; }

    @Override
    public @Nullable VideoFormat getFormat() throws IllegalStateException {
        synchronized(filledQueue) {
            if(!isOpen()) throw new IllegalStateException("Input had already closed or not opened yet");
            if(isOpen() && null==videoFormat) log.debug("[{}] wait video fmt", TAG);
            // Ends when a format arrives, the queue is closed, or the thread is interrupted. In
            // the last two cases null is returned.
            while(isOpen() && null==videoFormat) {
                try {
                    filledQueue.wait(WAIT_TIMEOUT_MS);
                } catch(InterruptedException ie) {
                    log.error("Exception:\n", ie);
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return videoFormat;
        }
    }

    @Override
    public @Nullable VideoBufferInfo read(@NonNull ByteBuffer out) throws IllegalStateException {
        synchronized(filledQueue) {
            if(!isOpen()) throw new IllegalStateException("Input had already closed or not opened yet");
            VideoBufferInfo out_info=null;
            BufferNode work_node=null;
            // Returns null without data when the queue is closed or the thread is interrupted
            // while waiting.
            while(isOpen()) {
                work_node=filledQueue.poll();
                if(null!=work_node) {
                    break;
                }
                try {
                    filledQueue.wait(WAIT_TIMEOUT_MS);
                } catch(InterruptedException ie) {
                    log.error("Exception:\n", ie);
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            // The payload is copied into the caller's out, so out needs room for the whole node
            // buffer or put throws BufferOverflowException. Flipping leaves out readable from 0.
            if(isOpen() && null!=work_node) {
                ((Buffer) work_node.buffer).rewind();
                ((Buffer) out).clear();
                out.put(work_node.buffer);
                ((Buffer) work_node.buffer).rewind();
                ((Buffer) out).flip();
                out_info=work_node.info;
                // Putting the node back on the free list and notifying wakes a producer blocked in
                // onBuffer for lack of free nodes.
                freeQueue.offer(work_node);
                filledQueue.notifyAll();
            }
            return out_info;
        }
    }

    @Override
    public void onBuffer(@Nullable VideoBufferInfo info,ByteBuffer buffer) {
        synchronized(filledQueue) {
            if(!isOpen()) return;

            // A null info is turned into an end-of-stream marker with zero fields, and a null
            // buffer into an empty one, so the consumer always gets a node.
            if(null==info) {
                info=new VideoBufferInfo(Decoder.BUFFER_FLAG_END_OF_STREAM, 0, 0, 0L);
            }
            if(null==buffer) {
                buffer=ByteBuffer.allocate(0);
            }

            BufferNode work_node=null;
            // Blocks the producer until read returns a node; this is what limits it to capacity
            // pending frames.
            while(isOpen()) {
                work_node=freeQueue.poll();
                if(null!=work_node) {
                    break;
                }
                try {
                    filledQueue.wait(WAIT_TIMEOUT_MS);
                } catch(InterruptedException ie) {
                    log.error("Exception:\n", ie);
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            if(null!=work_node && isOpen()) {
                work_node.info=info;
                // With copying, the node's own buffer is refilled. Without it, the producer's
                // buffer is stored as it is.
                work_node.buffer=copyInput ? copyBuffer(buffer,work_node.buffer) : buffer;
                // If the offer fails, the node goes back to the free list so the pool does not
                // shrink.
                if(filledQueue.offer(work_node)) {
                    filledQueue.notifyAll();
                } else {
                    log.warn("[{}] failed to offer the work queue, recycle the node",TAG);
                    if(!copyInput) {
                        // don't keep a reference to the producer's buffer
                        work_node.buffer=ByteBuffer.allocate(0);
                    }
                    freeQueue.offer(work_node);
                }
            }
        }
    }

    @Override
    public void close() {
        log.trace("+");
        synchronized(filledQueue) {
            // opened is cleared before the notify so that woken waiters exit their loops instead
            // of waiting again.
            opened=false;
            filledQueue.notifyAll();
            filledQueue.clear();
            freeQueue.clear();
            this.videoFormat=null;
        }
        log.debug("[{}] closed", TAG);
        log.trace("-");
    }

    @Override
    public void onFormat(@Nullable VideoFormat format) {
        log.trace("format:{}",format);
        synchronized(filledQueue) {
            // Only a changed format is stored. Waiters are woken only when the first format
            // arrives after none.
            if(!VideoFormat.equals(this.videoFormat, format)) {
                final boolean had_format=(null!=this.videoFormat);
                this.videoFormat=format;
                if(!had_format) filledQueue.notifyAll(); // notify the waiters when there is the first format
            }
        }
    }

    @VisibleForTesting
    public int getQueuedCount() {
        return filledQueue.size();
    }

    @Override
    public void open() {
        log.trace("");
        synchronized(filledQueue) {
            // Reopening discards any queued nodes and builds a new pool. For example, capacity 3
            // gives 3 empty nodes, so the producer can queue 3 frames before it blocks.
            filledQueue.clear();
            freeQueue.clear();
            opened=true;
            for(int i=0;i<capacity;i++) {
                BufferNode work_node=new BufferNode(new VideoBufferInfo(),ByteBuffer.allocate(0));
                freeQueue.offer(work_node);
            }
        }
    }
}
