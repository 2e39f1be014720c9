/*
 * Shares one delegate video source among several registered readers so that each frame taken from
 * the delegate reaches every reader once. With a single reader, reads go straight to the delegate.
 * With more, frames are copied into a ring of RING_CAPACITY entries, and each reader walks the
 * ring with its own cursor, tagging each entry it reads with its hashCode. A reader that runs past
 * the stored entries waits until every reader has consumed the oldest entry. It then reads a new
 * frame into that recycled entry and shifts every cursor back by one. All reads and ring changes
 * happen while holding the ringBuffer monitor, which is also used for wait and notifyAll.
 */
package com.galsario.remote.video.input;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ringbuffer.RingBuffer;

@Deprecated
public class RingVideoInput implements NativeVideoBridge {
    private final static Logger LOG = LoggerFactory.getLogger("ST-Video");

    private final NativeVideoBridge delegate;
    /**
     * Holds copies of recent frames; every entry access and every wait or notify goes through this
     * object's monitor.
     */
    private final RingBuffer<RingEntry> ringBuffer;
    public final static int RING_CAPACITY = 2;

    /**
     * Keyed by the reader passed to register; the first registration also registers the delegate,
     * and removing the last one unregisters it.
     */
    private final Map<NativeVideoBridge, ClientState> clients = new ConcurrentHashMap<NativeVideoBridge, ClientState>();

    public RingVideoInput(NativeVideoBridge delegate) {
        this.delegate = delegate;
        this.ringBuffer = new RingBuffer<RingEntry>(RING_CAPACITY);
    }

    /**
     * Copies from position 0 up to src's limit into a new heap buffer of src's capacity, then
     * flips it so its limit equals the bytes copied; src is left at position 0.
     */
    public static ByteBuffer copyBuffer(ByteBuffer src) throws BufferOverflowException, IllegalArgumentException, ReadOnlyBufferException {
        ByteBuffer dst = ByteBuffer.allocate(src.capacity());
        src.rewind();
        dst.put(src);
        src.rewind();
        dst.flip();
        return dst;
    }

    /**
     * Throws BufferOverflowException when src holds more bytes than dst's capacity, since dst is
     * cleared before the put.
     */
    public static void copyInto(ByteBuffer src, ByteBuffer dst) throws BufferOverflowException, IllegalArgumentException, ReadOnlyBufferException {
        src.rewind();
        dst.clear();
        dst.put(src);
        src.rewind();
        dst.flip();
    }

    /**
     * Clear, read and flip leave the frame readable from position 0; a non-negative info.size then
     * overrides the limit, and a size above the buffer's capacity makes limit throw
     * IllegalArgumentException.
     */
    private VideoBufferInfo readDelegate(@NonNull NativeVideoBridge input, @NonNull ByteBuffer buffer) {
        buffer.clear();
        VideoBufferInfo info = delegate.read(input, buffer);
        buffer.flip();
        if (info != null && info.size >= 0) {
            buffer.limit(info.size);
        }
        return info;
    }

    @Nullable
    @Override
    public VideoFormat getFormat(@NonNull NativeVideoBridge input) {
        return delegate.getFormat(input);
    }

    @Nullable
    @Override
    public VideoBufferInfo getBufferInfo(@NonNull NativeVideoBridge input) {
        return delegate.getBufferInfo(input);
    }

    @Override
    public void register(@NonNull NativeVideoBridge input) {
        LOG.trace("input:{}", input);
        if (clients.size() == 0) {
            delegate.register(input);
        }
        clients.put(input, new ClientState());
    }

    @Nullable
    @Override
    public VideoBufferInfo read(@NonNull NativeVideoBridge input, @NonNull ByteBuffer buffer) {
        synchronized (ringBuffer) {
            final ClientState client = clients.get(input);
            if (client == null) {
                LOG.warn("-, input:{}, empty register clients, return", input);
                return null;
            }

            // A lone reader bypasses the ring entirely, so no copies or cursor updates happen.
            if (clients.size() == 1) {
                return readDelegate(input, buffer);
            }

            // Readers are told apart in entries only by hashCode, so the tag list in each entry is
            // a list of hash values, not of readers.
            final int curr_hash = input.hashCode();

            try {
                // Post-increment passes the old cursor to elementAt but advances the cursor even
                // when elementAt throws; the catch below relies on that.
                final RingEntry ref = ringBuffer.elementAt(client.cursor++);
                LOG.trace("cnt:{}, ref:{}", client.cursor, ref);
                // A null slot means no reader has produced this frame yet, so the caller reads it
                // from the delegate and appends it tagged with its own hash.
                if (ref != null) {
                    if (!ref.hasHash(curr_hash)) {
                        ref.addHash(curr_hash);
                        // Adding a tag may complete the oldest entry, so a producer waiting below
                        // is woken to recheck.
                        ringBuffer.notifyAll();
                        copyInto(ref.buffer, buffer);
                        return ref.info;
                    } else {
                        LOG.warn("-, input:{}, duplicated read, skip", input);
                        return null;
                    }
                } else {
                    final VideoBufferInfo info = readDelegate(input, buffer);
                    final ByteBuffer buf = copyBuffer(buffer);
                    ringBuffer.put(new RingEntry(buf, info, curr_hash), false);
                    return info;
                }
            } catch (IndexOutOfBoundsException ex) {
                try {
                    while (clients.size() > 1) {
                        RingEntry peek = ringBuffer.peek();
                        // Waits until the oldest entry carries one tag per reader; the loop also
                        // ends when unregister leaves one reader or fewer.
                        if (peek == null || peek.hashCodes.size() == clients.size()) {
                            // has wait for capture already
                            break;
                        }
                        // Releases the ringBuffer monitor while waiting, which lets other readers
                        // consume entries and call notifyAll.
                        ringBuffer.wait();
                    }
                } catch (InterruptedException ie) {
                    LOG.warn("-, input:{}, interruptException, skip", input);
                    // Restores the interrupt flag, which was cleared when InterruptedException was
                    // thrown.
                    Thread.currentThread().interrupt();
                    return null;
                }


                final VideoBufferInfo info = readDelegate(input, buffer);
                // The entry returned by get is refilled in place with the new frame, tagged only
                // by this reader, and put back.
                final RingEntry ref = ringBuffer.get();
                if (ref != null) {
                    ref.refill(buffer, info, curr_hash);
                    try {
                        ringBuffer.put(ref, false);
                    } catch (InterruptedException ie) {
                        LOG.warn("-, input:{}, interruptException, skip", input);
                        Thread.currentThread().interrupt();
                        return null;
                    }
                } else {
                    LOG.warn("get ringBuffer exception");
                }

                // adjust read cursor before new video frame has output
                synchronized (clients) {
                    for (Map.Entry<NativeVideoBridge, ClientState> entry : clients.entrySet()) {
                        entry.getValue().cursor--;
                    }
                }
                return info;
            } catch (InterruptedException e) {
                LOG.warn("-, input:{}, interruptException, skip", input);
                Thread.currentThread().interrupt();
                return null;
            }

        }
    }


    @Override
    public void unregister(@NonNull NativeVideoBridge input) {
        LOG.trace("+, input:{}", input);
        clients.remove(input);
        if (clients.size() == 0) {
            delegate.unregister(input);
        }

        // With one reader or none left, reads bypass the ring, so stored frames and cursors are
        // reset; notifyAll releases any reader still waiting in read.
        synchronized (ringBuffer) {
            // clean the ringBuffer once at most one client is left
            if (clients.size() <= 1) {
                ringBuffer.clear();
                for (ClientState state : clients.values()) {
                    state.cursor = 0;
                }
                ringBuffer.notifyAll();
            }
        }

        LOG.trace("-, input:{}", input);
    }

    private static class ClientState {
        /**
         * Index into the ring of the next entry this reader will read.
         */
        private int cursor = 0;

        public ClientState() {
        }
    }

    private static class RingEntry {
        private final ByteBuffer buffer;
        private VideoBufferInfo info;

        /**
         * Hashes of readers that have already read this entry; addHash keeps each value at most
         * once.
         */
        private final List<Integer> hashCodes = new ArrayList<Integer>();

        public RingEntry(@NonNull ByteBuffer buffer, VideoBufferInfo info, int hashCode) {
            this.buffer = buffer;
            this.info = info;
            this.addHash(hashCode);
        }

        public RingEntry addHash(int hashCode) {
            if (!hashCodes.contains(hashCode)) {
                hashCodes.add(hashCode);
            }
            return this;
        }

        public boolean hasHash(int hashCode) {
            return hashCodes.contains(hashCode);
        }

        /**
         * Copies src into this entry's own buffer, so the caller's buffer can be reused; the
         * reader list restarts with only the producing reader.
         */
        public void refill(@NonNull ByteBuffer src, VideoBufferInfo info, int hashCode) {
            copyInto(src, buffer);

            this.info = info;

            hashCodes.clear();
            addHash(hashCode);
        }
    }


}
