/*
 * Fans one video stream's format and buffer callbacks out to sinks, and drives the native token
 * and IDR requests that keep the stream flowing. Upstream calls onFormat and onBuffer. Each buffer
 * goes to the sinks activated through setListener; when none is active it is held in a bounded
 * backlog while status is 1, or else dropped with onPendingVideo. Every accepted buffer then goes
 * to the internal sinks. setListener replays the last format and codec config to a new sink,
 * re-orders tokens owed, requests an IDR and sets status 1, while addListener removes a sink and
 * sets status 0 once none remain. After close, start, pause, setListener, registerListener,
 * onFormat and onBuffer return without acting.
 */
package com.galsario.remote.video.stream.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.JNILib2;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.video.ActiveSinkCounter;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoBufferUtil;
import com.galsario.remote.video.VideoClient;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.stream.BaseVideoStreamSink;
import com.galsario.remote.video.stream.StreamStatus;
import com.galsario.remote.video.stream.VideoListener;

import java.io.Closeable;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoStreamDispatcher extends BaseVideoStreamSink implements Closeable {
    private final Logger log = LoggerFactory.getLogger("ST-Video");

    private final JNILib2 jniLib;

    /**
     * Last format accepted by onFormat; setListener replays it so a sink activated mid-stream is
     * configured before its first buffer.
     */
    @Nullable
    private volatile VideoFormat format;
    /**
     * Replayed by setListener as a duplicate, so a sink reading it never moves the shared copy's
     * position.
     */
    @Nullable
    private volatile PendingFrame cachedConfig;

    private final VideoClient.VideoCallback listener;

    /**
     * 8 MiB, that is 8,388,608 bytes, compared against pendingBytes, the summed bufferInfo.size of
     * the backlog.
     */
    private static final int PENDING_LIMIT_BYTES = 8 * 1024 * 1024;
    /**
     * pendingBytes and pendingFrames are touched only from onBuffer, with no lock, and
     * clearPendingFrames resets them together.
     */
    private int pendingBytes;
    private final List<PendingFrame> pendingFrames = new ArrayList<>();

    private final ActiveSinkCounter counter;

    /**
     * Sinks held by key only for findListener and for closing in close(); onFormat and onBuffer
     * never deliver to them.
     */
    private final ConcurrentHashMap<String, VideoListener> keyedSinks = new ConcurrentHashMap<>();
    /**
     * Receive every format and every buffer onBuffer accepts, whether or not any sink is active.
     */
    private final Vector<VideoListener> internalSinks = new Vector<>();
    /**
     * Its monitor also guards the internalSinks snapshots and the format write in onFormat.
     */
    private final Vector<VideoListener> activeSinks = new Vector<>();
    private volatile boolean closed;

    /**
     * Tokens owed: buffers pendingTokenSink saw while the counter reported no active sinks;
     * setListener drains it.
     */
    private final AtomicInteger pendingTokenCount = new AtomicInteger();

    /**
     * Limits the info log in onBuffer to the first six frames.
     */
    private int frameCount;

    /**
     * For each buffer, orders the next token at once if the counter reports active sinks, or else
     * records one owed. Example: three buffers with no active sinks leave the count at 3, and the
     * next activation makes one pause call and three start calls.
     */
    private final VideoListener pendingTokenSink = new VideoListener() {
        @Override
        public void onFormat(int vid, @NonNull VideoFormat vfmt) {
        }

        @Override
        public void onBuffer(int vid, @NonNull VideoBufferInfo info, ByteBuffer data) {
            if (counter.hasActiveSinks()) {
                start();
            } else {
                int cnt = pendingTokenCount.incrementAndGet();
                log.debug("[{}] Pending video token, cnt:{}", tag, cnt);
            }
        }
    };

    private void clearPendingFrames() {
        pendingFrames.clear();
        pendingBytes = 0;
    }

    // Caches the codec config (SPS/PPS[/VPS]) for replay to newly activated sinks.
    // Returns null when no format is known yet or no config could be packed; the
    // caller then keeps any previously cached config.
    @Nullable
    private PendingFrame cacheCodecConfig(int vid, @NonNull VideoBufferInfo bufferInfo, @NonNull ByteBuffer buffer) {
        // The volatile field is read once, so the null check and the packing use the same format.
        VideoFormat fmt = this.format;
        if (fmt == null) {
            return null;
        }
        ByteBuffer packed = VideoBufferUtil.packFrame(buffer, fmt.codec);
        if (packed == null) {
            return null;
        }
        VideoBufferInfo cachedInfo = new VideoBufferInfo(
                2, 0, packed.remaining(), bufferInfo.pts);
        log.debug("[{}] cache codec config, size:{}", tag, packed.remaining());
        return new PendingFrame(vid, cachedInfo, packed);
    }

    /**
     * pendingTokenSink is registered here, so token bookkeeping runs for every buffer from the
     * first one on.
     */
    public VideoStreamDispatcher(long session, int vid, JNILib2 jniLib, VideoClient.VideoCallback listener, ActiveSinkCounter counter) {
        super(session, vid);
        log.trace("vid:{}", vid);
        this.jniLib = jniLib;
        this.listener = listener;
        this.counter = counter;
        addInternalSink(pendingTokenSink);
    }

    private void addInternalSink(VideoListener sink) {
        if (!internalSinks.contains(sink)) {
            internalSinks.addElement(sink);
        }
    }

    private void removeInternalSink(VideoListener sink) {
        internalSinks.removeElement(sink);
    }

    @Override
    public void start() {
        if (closed) {
            log.warn("[{}] orderToken after close, skip", tag);
            return;
        }
        // With a null jniLib, start only performs the closed check.
        if (jniLib != null) {
            jniLib.orderVideoToken(sessionId, streamId);
        }
    }

    @Override
    public void setListener(VideoListener sink) {
        log.debug("[{}] ACTIVE, sink:{}", tag, sink);
        if (closed) {
            log.warn("[{}] activeSink after close, skip sink:{}", tag, sink);
            return;
        }
        synchronized (activeSinks) {
            // Activating a sink already present only logs; it gets no second replay, IDR request
            // or status change.
            if (!activeSinks.contains(sink)) {
                activeSinks.add(sink);
                counter.setCount(activeSinks.size());
                log.trace("active sink size:{}, pending token cnt:{}, sink:{}", activeSinks.size(), pendingTokenCount.get(), sink);
                final VideoFormat fmt = format;
                if (fmt != null) {
                    log.info("[{}] Restore pending format:{}", tag, fmt);
                    sink.onFormat(streamId, fmt);
                }
                final PendingFrame cached = cachedConfig;
                if (cached != null) {
                    log.info("[{}] Replay cached SPS/PPS(/VPS) parameter sets to activated sink, size:{}, flag:{}", tag,
                            cached.bufferInfo.size, cached.bufferInfo.flags);
                    // The codec config is sent after the format, matching the order onFormat and
                    // onBuffer deliver them.
                    sink.onBuffer(cached.vid, cached.bufferInfo, cached.buffer.duplicate());
                }
                // getAndSet drains atomically, so a token counted concurrently lands either in cnt
                // or in the next activation, never in neither.
                int cnt = pendingTokenCount.getAndSet(0);
                boolean pause = false;
                if (cnt > 0) {
                    for (int i = 0; i < cnt; i++) {
                        if (i == 0) {
                            pause(); // request an IDR before re-ordering the first pending token
                            pause = true;
                        }
                        start();
                    }
                    log.debug("[{}] Clear pending token, cnt:{}", tag, cnt);
                }
                // With no tokens owed an IDR is still requested, so every new activation makes
                // exactly one pause call.
                if (!pause) {
                    pause();
                }
                // Status 1 is what lets onBuffer keep a backlog when every sink is later removed.
                setStatus(1);
            }
            else {
                log.debug("[{}] already activated sink", tag);
            }
        }
    }

    @Override
    protected boolean setStatus(int status) {
        // The listener hears only real status changes. resume() reports PAUSED unconditionally.
        boolean changed = super.setStatus(status);
        if (changed) {
            log.debug("[{}] setStatus {}({})", tag, StreamStatus.describe(status), status);
            if (listener != null) {
                listener.onStreamStatus(streamId, status);
            }
        }
        return changed;
    }

    @Override
    public void close() {
        log.trace("+");
        if (closed) {
            log.debug("[{}] already closed", tag);
            return;
        }
        // closed is set before locking keyedSinks. A registerListener that takes the lock first
        // leaves its sink in the snapshot to be closed; one that takes it later sees closed and
        // returns false.
        closed = true;
        final List<VideoListener> keyedSinksList;
        synchronized (keyedSinks) {
            // Sinks are closed from this snapshot, outside the lock.
            keyedSinksList = new ArrayList<>(keyedSinks.values());
            keyedSinks.clear();
        }
        synchronized (activeSinks) {
            activeSinks.clear();
        }
        for (VideoListener l : keyedSinksList) {
            // Non-Closeable sinks are just dropped; an IOException is logged and the loop goes on
            // to the remaining sinks.
            if (l instanceof Closeable) {
                try {
                    ((Closeable) l).close();
                } catch (IOException ex) {
                    log.error("Exception on close:\n", ex);
                }
            }
        }
        // Reaches the listener only if the status was not already 0.
        setStatus(0);
        log.trace("-");
    }

    @Override
    public void pause() {
        log.trace("");
        if (closed) {
            log.warn("[{}] requestIdr after close, skip", tag);
            return;
        }
        if (jniLib != null) {
            jniLib.requestVideoIdr(sessionId, streamId);
        }
    }

    @Override
    @Nullable
    public VideoListener findListener(String key) {
        // Returns null when nothing is registered under key.
        return keyedSinks.get(key);
    }

    @Override
    public void resume() {
        super.resume();
        if (listener != null) {
            listener.onStreamStatus(streamId, StreamStatus.PAUSED);
        }
    }

    @Override
    public void onFormat(int vid, @NonNull VideoFormat vfmt) {
        log.trace("+, vid:{}, format:{}", vid, vfmt);
        if (closed) {
            log.warn("[{}] onFormat after close, drop", tag);
            return;
        }
        final Object[] items;
        final Object[] internalItems;
        synchronized (activeSinks) {
            items = activeSinks.toArray();
            internalItems = internalSinks.toArray();
            // The format is stored with the snapshot, and only when it differs from the current
            // one, so a sink activated after the snapshot gets it from setListener.
            if (!ObjectUtils.isEqual(format, vfmt)) {
                format = vfmt;
            }
        }
        // Callbacks run outside the lock, so slow sinks do not hold up activation or deactivation
        // on other threads.
        for (Object item : items) {
            ((VideoListener) item).onFormat(vid, vfmt);
        }
        for (Object internalItem : internalItems) {
            ((VideoListener) internalItem).onFormat(vid, vfmt);
        }

        log.trace("-");
    }

    @Override
    public void onBuffer(int vid, @NonNull VideoBufferInfo bufferInfo, ByteBuffer buffer) {
        if (closed) {
            log.warn("[{}] onBuffer after close, drop, flag:{}, size:{}", tag, bufferInfo.flags, bufferInfo.size);
            return;
        }
        if (frameCount < 6) {
            log.info("[{}] onBuffer, video frame[{}], flag:{}, length:{}", tag, frameCount, bufferInfo.flags, bufferInfo.size);
            frameCount++;
        }
        // Flag 2 buffers are packed and cached for replay, and are still delivered below like any
        // other buffer.
        if (bufferInfo.hasFlag(2)) {
            final PendingFrame cached = cacheCodecConfig(vid, bufferInfo, buffer);
            if (cached != null) {
                cachedConfig = cached;
            }
        }
        final Object[] items;
        final Object[] internalItems;
        synchronized (activeSinks) {
            items = activeSinks.toArray();
            internalItems = internalSinks.toArray();
        }
        if (items.length > 0) {
            // The backlog is delivered before the current buffer, keeping frame order intact for
            // sinks that just became active.
            if (!pendingFrames.isEmpty()) {
                log.info("[{}}] Restore pending frame, cnt:{}", tag, pendingFrames.size());
                for (PendingFrame f : pendingFrames) {
                    // Each rewind sets position back to 0 after a sink has read, so the next sink
                    // sees the same bytes.
                    for (final Object item : items) {
                        ((VideoListener) item).onBuffer(f.vid, f.bufferInfo, f.buffer);
                        ((Buffer) f.buffer).rewind();
                    }
                }
                clearPendingFrames();
            }
            for (final Object item : items) {
                ((VideoListener) item).onBuffer(vid, bufferInfo, buffer);
                ((Buffer) buffer).rewind();
            }
        } else {
            // Without status 1 nothing is kept, and the listener hears that video is pending
            // instead.
            if (isStatus(1)) {
                // A flag 1 buffer discards the backlog, so it restarts at this buffer.
                if (bufferInfo.hasFlag(1)) {
                    clearPendingFrames();
                }
                // Example: 8,000,000 pending plus 400,000 exceeds 8,388,608, so the backlog is
                // cleared and the new buffer alone remains at 400,000 bytes. A single buffer above
                // the cap is still stored.
                if ((pendingBytes + bufferInfo.size) > PENDING_LIMIT_BYTES) {
                    log.warn("[{}] Pending list overflow ({} bytes, {} frames), drop and wait for IDR",
                            tag, pendingBytes, pendingFrames.size());
                    clearPendingFrames();
                }
                // PendingFrame stores a copy, so later writes to the caller's buffer do not reach
                // the backlog.
                pendingFrames.add(new PendingFrame(vid, bufferInfo, buffer));
                pendingBytes += bufferInfo.size;
                log.warn("[{}] Pending video frame, cnt:{}, bytes:{}", tag, pendingFrames.size(), pendingBytes);
            } else {
                log.warn("[{}] onBuffer video dropped, status:{}, flag:{}, size:{}", tag, getStatus(), bufferInfo.flags, bufferInfo.size);
                if (listener != null) {
                    listener.onPendingVideo(vid);
                }
            }
        }
        // Internal sinks get the buffer on every path here, including dropped and backlogged ones,
        // so pendingTokenSink counts each one.
        for (Object internalItem : internalItems) {
            ((VideoListener) internalItem).onBuffer(vid, bufferInfo, buffer);
            ((Buffer) buffer).rewind();
        }
    }

    @Override
    public boolean registerListener(String key, VideoListener sink) {
        log.debug("[{}] ADD, key:{}, sink:{}", tag, key, sink);
        synchronized (keyedSinks) {
            // closed is checked under the same lock close() takes for its snapshot.
            if (closed) {
                log.warn("[{}] addSink after close, skip key:{}", tag, key);
                return false;
            }
            final VideoListener oldSink = keyedSinks.putIfAbsent(key, sink);
            if (oldSink == null) {
                log.trace("external sink size:{}, pending token cnt:{}, sink:{}", keyedSinks.size(), pendingTokenCount.get(), sink);
            }
            // True when the key was free or already held this same sink; false when a different
            // sink holds it.
            return oldSink == null || oldSink == sink;
        }
    }

    @Override
    public void addListener(VideoListener sink) {
        log.debug("[{}] DEACTIVATE, sink:{}", tag, sink);
        synchronized (activeSinks) {
            // Removing an absent sink still rewrites the counter, and still sets status 0 if the
            // list is empty.
            activeSinks.remove(sink);
            counter.setCount(activeSinks.size());
            log.trace("external sink size:{}", activeSinks.size());
            if (activeSinks.isEmpty()) {
                setStatus(0);
            }
        }
    }

    @Override
    public void unregisterListener(String key) {
        log.debug("[{}] REMOVE, key:{}", tag, key);
        synchronized (keyedSinks) {
            // The removed sink is not closed, unlike those still registered when close() runs.
            keyedSinks.remove(key);
        }
    }

    @Override
    public void release() {
        log.debug("[{}] finalizee", tag);
        // Repeat calls are harmless, because close() returns early once closed is set.
        close();
    }

    /**
     * Holds a buffer with its info and stream id; the buffer is a private direct copy.
     */
    private static class PendingFrame {
        private int vid;
        @NonNull
        private VideoBufferInfo bufferInfo;
        @NonNull
        private ByteBuffer buffer;

        public PendingFrame(int vid, @NonNull VideoBufferInfo bufferInfo, @NonNull ByteBuffer buffer) {
            this.vid = vid;
            this.bufferInfo = bufferInfo;
            this.buffer = copyBuffer(buffer);
        }

        private static ByteBuffer copyBuffer(ByteBuffer buf) {
            // A null source gives a PendingFrame with a null buffer.
            if (buf == null) {
                return null;
            }
            // The source is rewound first, so bytes 0 to limit are copied whatever its position.
            // flip leaves the copy readable from 0 to the copied length, and the source ends at
            // position 0.
            final ByteBuffer cp = ByteBuffer.allocateDirect(buf.capacity());
            ((Buffer) buf).rewind();
            ((Buffer) cp).clear();
            cp.put(buf);
            ((Buffer) buf).rewind();
            ((Buffer) cp).flip();
            return cp;
        }
    }
}
