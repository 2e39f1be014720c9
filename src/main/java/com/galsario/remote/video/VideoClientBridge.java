/*
 * Bridges the native video client to per-vid stream sinks. As a VideoListener it receives onFormat
 * and onBuffer, creates a VideoStreamSink for each vid on first use through streamFactory, and
 * hands events to it either on the calling thread or on a single-thread executor. Sinks report
 * status and pending video back through a VideoCallback, which the bridge fans out to all
 * registered callbacks. Control calls go to JNILib2 with nativeHandle. open registers with the
 * native side, while close unregisters, closes the sinks and stops the executor. open may follow
 * close to reuse the instance.
 */
package com.galsario.remote.video;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.JNILib2;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.video.stream.StreamStatus;
import com.galsario.remote.video.stream.VideoStreamSink;
import com.galsario.remote.video.stream.impl.VideoStreamDispatcher;

import java.io.Closeable;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * For receiving jni buffer and multicast the buffer to each stream
 */
public class VideoClientBridge implements VideoClient {
    private final Logger log = LoggerFactory.getLogger("ST-Video");

    /**
     * Guarded by its own monitor. Insertion order means addCallback replays statuses in the order
     * the streams were created.
     */
    private final LinkedHashMap<Integer, VideoStreamSink> streams = new LinkedHashMap<>();
    @NonNull
    private VideoStreamSink.VideoStreamSinkFactory streamFactory;
    /**
     * Copied to an array under the bridge's monitor before each dispatch, so a callback can add or
     * remove callbacks while it is being called.
     */
    private final Vector<VideoCallback> callbacks = new Vector<>();

    @Deprecated
    private final VideoIdSet legacyVideoIds = new VideoIdSetImpl();

    private final long nativeHandle;
    private final JNILib2 jniClient;

    /**
     * Read live by every stream's BufferPolicy, and it stays 1 until setConcurrentClients is
     * called.
     */
    private volatile long concurrentClients = 1;

    private volatile ExecutorService executor;
    private volatile boolean closed = false;
    /**
     * True only when the latest configureStreams or switchDisplay call passed -2. Read live
     * through BufferPolicy.
     */
    private volatile boolean resumeRequested;
    /**
     * Guarded by lock. It holds the vid of the latest pending notice that found no callback, and a
     * newer notice overwrites an older one.
     */
    private Integer pendingVideo = null;
    private final Object lock = new Object();

    interface VideoDispatcher {

        boolean dispatchPending(int vid);

        void dispatchStatus(int vid, int status);
    }

    //CallbackDispatcher
    private final VideoDispatcher dispatcher = new VideoDispatcher() {
        // Returns whether at least one callback received the notice. False makes the caller store
        // the vid in pendingVideo.
        @Override
        public boolean dispatchPending(int vid) {
            Object[] arr;
            synchronized (VideoClientBridge.this) {
                arr = callbacks.toArray();
            }
            // Callbacks run from the last registered to the first, and dispatchStatus uses the
            // same order.
            for (int i = arr.length - 1; i >= 0; --i) {
                ((VideoCallback) arr[i]).onPendingVideo(vid);
            }
            return arr.length > 0;
        }

        @Override
        public void dispatchStatus(int vid, int status) {
            log.trace("vid:{}, status:{}", vid, status);
            Object[] arr;
            synchronized (VideoClientBridge.this) {
                arr = callbacks.toArray();
            }
            for (int i = arr.length - 1; i >= 0; --i) {
                ((VideoCallback) arr[i]).onStreamStatus(vid, status);
            }
        }
    };

    /**
     * @param nativeHandle for {@link com.galsario.remote.JNILib2}
     * @param jniClient    {@link com.galsario.remote.JNILib2}
     * @param async        <li>{@code true} use a single thread executor to dispatch
     *                     <li>{@code false} dispatch event on the thread receiving from
     */
    public VideoClientBridge(long nativeHandle, JNILib2 jniClient, boolean async) {
        // The stream factory is created before jniClient is checked. A null jniClient then throws
        // IllegalArgumentException. With async false, executor stays null and all sink calls run
        // on the thread that delivered the event.
        this.jniClient = jniClient;
        this.nativeHandle = nativeHandle;
        this.streamFactory = new StreamDispatcherFactory(nativeHandle, jniClient,
                // for each stream ready
                new VideoCallback() {
                    @Override
                    public void onStreamStatus(int vid, int status) {
                        log.info("VideoClient onVideoStream vid:{}, status:{}({})",
                                vid, StreamStatus.describe(status), status);
                        dispatcher.dispatchStatus(vid, status);
                    }

                    @Override
                    public void onPendingVideo(int vid) {
                        // Checking and storing under lock, while addCallback reads and clears
                        // under the same lock, means a vid that arrives with no listener is either
                        // delivered to the next callback or kept for it.
                        synchronized (lock) {
                            if (!dispatcher.dispatchPending(vid)) {
                                pendingVideo = vid;
                            }
                        }
                    }
                },
                new ActiveSinkCounter.BufferPolicy() {
                    @Override
                    public boolean isResumeRequested() {
                        return resumeRequested;
                    }

                    @Override
                    public long getConcurrentClients() {
                        return concurrentClients;
                    }
                });
        if (jniClient == null) {
            throw new IllegalArgumentException("VideoJniClientBridger's jniClient should not null");
        }
        if (async) {
            executor = Executors.newSingleThreadExecutor();
        } else {
            executor = null;
        }
    }

    /**
     * Only called when executor is non-null. Once close has shut it down, submit throws
     * RejectedExecutionException and the task is dropped with a warning.
     */
    private void dispatchAsync(@NonNull Runnable runnable) {
        try {
            executor.submit(runnable);
        } catch (RejectedExecutionException e) {
            log.warn("dispatch rejected (closed):{}", e.getMessage());
        }
    }

    @Nullable
    private VideoStreamSink getOrCreateStream(int vid) {
        // Lookup, creation and put all happen under the streams lock, so concurrent events for the
        // same vid share one sink, and resume is called only once, at creation. After close it
        // returns null, so late events are dropped.
        synchronized (streams) {
            if (closed) {
                return null;
            }
            VideoStreamSink stream = streams.get(vid);
            if (stream == null) {
                stream = streamFactory.create(vid);
                streams.put(vid, stream);
                log.info("create VideoStreamSinkClient-{}", vid);
                stream.resume();
            }
            return stream;
        }
    }

    @Nullable
    @Override
    public VideoStreamSink getStream(int vid) {
        synchronized (streams) {
            return streams.get(vid);
        }
    }

    @Override
    public void removeCallback(@Nullable VideoCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (this) {
            callbacks.removeElement(callback);
        }
    }

    @Override
    public void configureStreams(int[] vids, int opt1, int opt2) {
        jniClient.switchDisplays(nativeHandle, vids, opt1, opt2);
        resumeRequested = -2 == opt2;
    }

    @Override
    public void close() {
        log.trace("+");
        // Set first so that getOrCreateStream stops creating sinks while teardown runs.
        closed = true;

        jniClient.unregisterVideoClient(nativeHandle);

        List<VideoStreamSink> cleanup;
        synchronized (streams) {
            // Snapshot and clear under the lock, then close outside it so a slow sink close does
            // not block getStream or event threads. Only sinks that implement Closeable are
            // closed, and an IOException is logged without stopping the loop.
            cleanup = new ArrayList<>(streams.values());
            streams.clear();
        }
        for (VideoStreamSink stream : cleanup) {
            if (stream instanceof Closeable) {
                try {
                    ((Closeable) stream).close();
                } catch (IOException e) {
                    log.error("Exception on close:\n", e);
                }
            }
        }

        if (executor != null) {
            // shutdown lets tasks already queued finish but rejects new ones. In synchronous mode
            // there is no executor to stop.
            executor.shutdown();
        }
        log.trace("-");
    }

    @Override
    public void switchDisplay(int dispId) {
        log.trace("dispId:{}", dispId);
        SessionCmdBean cmd = new SessionCmdBean();
        // Sends a session command with category 0, command 23, the display id as parameter and
        // length 5. resumeRequested becomes true only when dispId is -2.
        cmd.setCategory((short) 0)
                .setCommand((short) 23)
                .setParam(dispId)
                .setLength(5);
        jniClient.sendSessionCmd(nativeHandle, cmd);
        resumeRequested = (-2 == dispId);
    }

    @Override
    public void setConcurrentClients(long concurrentClients) {
        log.info("VideoClientJniBridger concurrent client cnt:{}", concurrentClients);
        // Takes effect on the next read through BufferPolicy; existing sinks are not notified.
        this.concurrentClients = concurrentClients;
    }

    public List<VideoStreamSink> getStreams() {
        synchronized (streams) {
            // Returns a copy, so callers can iterate without holding the streams lock.
            return new ArrayList<>(streams.values());
        }
    }

    private volatile VideoFormat lastFormat;

    /** The last format the engine announced on any stream; null before the first. */
    @Nullable
    public VideoFormat getLastFormat() {
        return lastFormat;
    }

    @Override
    public void onFormat(int vid, @NonNull VideoFormat format) {
        log.trace("+, vid:{}, format:{}", vid, format);
        // Recorded before the closed check, so a format dropped after close still becomes
        // lastFormat.
        lastFormat = format;

        VideoStreamSink stream = getOrCreateStream(vid);

        if (stream == null) {
            log.warn("onFormat after close, drop vid:{}", vid);
            return;
        }

        // dispatch format
        if (executor != null) {
            final VideoStreamSink finalStream = stream;
            // A single-thread executor runs tasks in submission order, so a format reaches the
            // sink before any buffers that arrive after it for that vid.
            dispatchAsync(() -> finalStream.onFormat(vid, format));
        } else {
            stream.onFormat(vid, format);
        }
        log.trace("-");
    }

    @Override
    public void open() {
        log.trace("");
        // Recreated only in async mode after close shut it down; in synchronous mode executor
        // stays null.
        if (executor != null && executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        closed = false;
        jniClient.registerVideoClient(nativeHandle);
    }

    /**
     * Only sinks created after this call use the new factory; streams already in the map keep
     * their sinks.
     */
    public void setStreamFactory(@NonNull VideoStreamSink.VideoStreamSinkFactory streamFactory) {
        this.streamFactory = streamFactory;
    }

    @Override
    public void onBuffer(int vid, @NonNull VideoBufferInfo info, @NonNull ByteBuffer buffer) {
        VideoStreamSink stream = getOrCreateStream(vid);

        if (stream == null) {
            log.warn("onBuffer after close, drop vid:{}", vid);
            return;
        }

        // The rewind runs after the sink call, on the same thread, returning the buffer's position
        // to 0. In async mode this method returns before either step has run.
        if (executor != null) {
            final VideoStreamSink finalStream = stream;
            dispatchAsync(() -> {
                finalStream.onBuffer(vid, info, buffer);
                ((Buffer) buffer).rewind();
            });
        } else {
            stream.onBuffer(vid, info, buffer);
            ((Buffer) buffer).rewind();
        }
    }

    @Override
    public void addCallback(@Nullable VideoCallback callback) {
        if (callback == null) {
            return;
        }

        // add callback
        synchronized (this) {
            // Adding the same callback twice has no effect.
            if (!callbacks.contains(callback)) {
                callbacks.addElement(callback);
            }
        }

        // dispatch to the registering callback while already be with some status
        synchronized (streams) {
            // Replays the current status of every existing stream to the new callback only, while
            // the streams lock is held, so it sees the streams that exist at that moment.
            for (Map.Entry<Integer, VideoStreamSink> entry : streams.entrySet()) {
                callback.onStreamStatus(entry.getKey(), entry.getValue().getStatus());
            }
        }
        synchronized (lock) {
            // A stored pending vid is delivered once, to this callback, and then cleared.
            if (pendingVideo != null) {
                callback.onPendingVideo(pendingVideo);
                log.info("VideoClient register callback and resume last pendingVid:{}", pendingVideo);
                pendingVideo = null;
            }
        }
    }

    @Override
    public void setPaused(int vid) {
        // Forwards the vid to requestVideoIdr on the native client.
        jniClient.requestVideoIdr(nativeHandle, vid);
    }

    @Override
    @Deprecated
    public VideoIdSet getLegacyVideoIds() {
        return legacyVideoIds;
    }

    @Override
    public void requestStream(int vid) {
        jniClient.orderVideoToken(nativeHandle, vid);
    }


    private static class StreamDispatcherFactory implements VideoStreamSink.VideoStreamSinkFactory {
        private final long handle;
        private final JNILib2 jniClient;
        private final VideoCallback callback;
        private final ActiveSinkCounter.BufferPolicy bufferPolicy;

        public StreamDispatcherFactory(long handle, JNILib2 jniClient, VideoCallback callback, ActiveSinkCounter.BufferPolicy policy) {
            this.handle = handle;
            this.jniClient = jniClient;
            this.callback = callback;
            this.bufferPolicy = policy;
        }

        @Override
        public VideoStreamSink create(int vid) {
            // Each sink gets its own ActiveSinkCounterImpl, but all of them share the bridge's
            // BufferPolicy and therefore its live field values.
            return new VideoStreamDispatcher(handle, vid, jniClient, callback, new ActiveSinkCounterImpl(bufferPolicy));
        }
    }
}
