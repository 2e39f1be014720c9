/*
 * Plays a video stream by starting a decoder made by a factory and forwarding stream callbacks to
 * a DecoderStreamSink set up as the forwarding delegate. The status moves from INIT to STARTED and
 * STOPPED, and CLOSED is final: setStatus refuses to leave it, and start and attachToHost do
 * nothing once closed. The decoder and status are guarded by lock. A surface from attachToHost and
 * a decoder from start may arrive in either order, and whichever comes second wires the surface to
 * the decoder. Stop tears down the sink, then the decoder and its links, and keeps the last
 * decoder format so getSize and getCodec still answer afterwards.
 */
package com.galsario.remote.video.output;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.MainThread;
import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.LiveData;

import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.video.VideoHost;
import com.galsario.remote.video.VideoMetrics;
import com.galsario.remote.video.VideoPolicy;
import com.galsario.remote.video.VideoSurface;
import com.galsario.remote.video.VideoViewFactory;
import com.galsario.remote.video.input.DecoderStreamSink;
import com.galsario.remote.video.recorder.IdrAdjuster;
import com.galsario.remote.video.stream.VideoListener;
import com.galsario.video.ControllableDecoder;
import com.galsario.video.Decoder;
import com.galsario.video.DecoderSurface;
import com.galsario.video.FrameSource;
import com.galsario.video.SinkConfig;
import com.galsario.video.SurfaceVideoSink;
import com.galsario.video.VideoDecoderInputQueue;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import inputhost.InputHost;
import viewcontext.Cancellable;
import viewcontext.ViewContextSupplier;

/**
 * Play the video feed using {@link Decoder}
 */
public class DecoderVideoPlayer extends VideoListener.ForwardingVideoListener
        implements VideoPlayer, VideoSurface {
    private final static Logger LOG = LoggerFactory.getLogger("ST-VideoOutputPlayer");

    /**
     * Lock waits at or above this many milliseconds are logged by logLockWait.
     */
    private final static long LOCK_WARN_MS = 200L;
    /**
     * Decoder stop plus release taking at least this many milliseconds is logged, since it runs
     * while the lock is held.
     */
    private final static long STOP_WARN_MS = 500L;

    /**
     * Returning null makes start log and return without starting or changing status.
     */
    public interface DecoderFactory {
        @Nullable
        Decoder create(@NonNull VideoPolicy policy);
    }

    private final DecoderFactory decoderFactory;
    private final Decoder.DecoderOptions decoderOptions;
    /**
     * Reset on every start before a new stream sink is built around it.
     */
    private final IdrAdjuster recorder;
    private final VideoMetrics stats;

    // guards the decoder and the status
    private final Object lock = new Object();
    /**
     * Volatile because attachToHost and setListener read it without taking the lock.
     */
    private volatile int status = StatusValues.INIT;

    private final int id;
    private final String tag;
    @Nullable
    private VideoPolicy policy;
    private Listener listener;
    private View view;
    private DecoderSurface.Holder surface;
    private Decoder decoder;
    private SinkConfig overlay;

    /**
     * Created at most once, in init, and cancelled at the start of every stop.
     */
    private Cancellable contextLease;

    /**
     * Takes and releases the lock only to measure contention; callers that need the lock still
     * take it themselves afterwards.
     */
    private void logLockWait(String action) {
        long nanoTime = System.nanoTime();
        synchronized (lock) {
            long elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - nanoTime);
            if (elapsedMs >= LOCK_WARN_MS) {
                LOG.warn("[{}] {} waited {}ms for the decoder lock", tag, action, elapsedMs);
            }
        }
    }

    /**
     * Any IOException from close is only logged; the delegate is cleared either way, so each sink
     * is closed once.
     */
    private void closeSink() {
        VideoListener sink = this.delegate;
        if (sink instanceof Closeable) {
            try {
                ((Closeable) sink).close();
            } catch (IOException e) {
                LOG.warn("[{}] Exception on close video stream sink:\n", tag, e);
            }
        }
        setDelegate(null);
    }

    // the last known good Decoder format, use as fallback when decoder shut down.
    private Decoder.VideoFormat lastFormat;

    /**
     * Stores a copy of the decoder's format only when it differs from the stored one, so the value
     * survives release; with no decoder it returns the last stored format, or null if none was
     * ever seen.
     */
    private Decoder.VideoFormat getDecoderFormat() {
        final Decoder decoder = this.decoder;
        if (decoder != null) {
            final Decoder.VideoFormat format = decoder.getFormat();
            if (format != null && !ObjectUtils.isEqual(lastFormat, format)) {
                lastFormat = new Decoder.VideoFormat(format.width, format.height, format.rotate, format.codec);
            }
        }
        return lastFormat;
    }

    /**
     * Returns whether the policy changed; equal policies keep the current instance.
     */
    private boolean updatePolicy(@NonNull VideoPolicy policy) {
        if (!ObjectUtils.isEqual(this.policy, policy)) {
            this.policy = policy;
            return true;
        }
        return false;
    }

    /**
     * The listener is called on the calling thread while the lock is still held; setting the same
     * status again triggers no callback and returns false.
     */
    private boolean setStatus(int status) {
        synchronized (lock) {
            // don't turn back the status once it is closed
            if (this.status == StatusValues.CLOSED && status != StatusValues.CLOSED) {
                LOG.warn("[{}] already closed, skip setStatus {}({})", tag, StatusNames.nameOf(status), status);
                return false;
            }

            if (this.status != status) {
                this.status = status;
                LOG.info("[{}] setStatus:{}({})", tag, StatusNames.nameOf(status), status);
                final Listener listener = this.listener;
                if (listener != null) {
                    listener.onStatusChanged(status);
                }
                return true;
            }
            return false;
        }
    }

    private void setView(View view) {
        this.view = view;
    }

    @Override
    public int getCodec() {
        final Decoder.VideoFormat format = getDecoderFormat();
        // Falls back to 0 when no format has ever been seen.
        if (format != null)
            return format.codec;
        else
            return 0;
    }

    @Override
    @MainThread
    public void detachFromHost(VideoHost host) {
        LOG.trace("");
        // Only clears the stored holder, so a later start will not hand a surface to a new decoder
        // until attachToHost runs again.
        synchronized (lock) {
            surface = null;
        }
        host.removeView(this);
        setView(null);
    }

    @Override
    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
        if (listener != null) {
            // Replays the current status at once, so a new listener does not wait for the next
            // change to learn the state.
            listener.onStatusChanged(this.status);
        }
    }

    @Override
    @MainThread
    public void setTouchListener(View.OnTouchListener touchListener) {
        LOG.trace("");
        final View view = this.view;
        if (view != null) {
            view.setOnTouchListener(touchListener);
        }
    }

    @Override
    @MainThread
    public void init(InputHost inputHost, Context context) {
        LOG.trace("");
        // overlay is only set by attachToHost, so init does nothing unless a view was attached
        // first.
        final SinkConfig overlay = this.overlay;
        if (overlay != null) {
            overlay.setInputHost(inputHost);

            if (contextLease == null) {
                contextLease = new ViewContextSupplier(inputHost.getHostView(),
                        () -> {
                            // Context is checked only when the supplier is first asked for one, so
                            // a null context fails then, not here.
                            if (context == null) {
                                throw new IllegalStateException("Context should not be null");
                            }
                            return ViewUtils.unwrap(context);
                        });
            }
            // The cast holds because contextLease is only ever assigned a ViewContextSupplier, in
            // the branch above.
            this.overlay.setContextSupplier((ViewContextSupplier) contextLease);
        }
    }

    @androidx.annotation.AnyThread
    @Override
    public LiveData<Resource> start(@Nullable VideoPolicy policy) {
        LOG.debug("{} start", tag);
        logLockWait("start");
        synchronized (lock) {
            // Skip duplicated start
            switch (this.status) {
                case StatusValues.INIT:
                case StatusValues.STOPPED:
                    // normal flow, we allow to start
                    break;
                case StatusValues.STARTED:
                    LOG.warn("[{}] already Started", tag);
                    return null;
                case StatusValues.CLOSED:
                    LOG.warn("[{}] already Closed, skip start", tag);
                    return null;
                default:
                    LOG.warn("[{}] unknown status:<{}>", tag, this.status);
                    return null;
            }

            LOG.trace("policy:{}", this.policy);
            // A null argument keeps the policy from the builder or an earlier start.
            if (policy != null) {
                updatePolicy(policy);
            }

            ControllableDecoder input = null;

            decoder = decoderFactory.create(this.policy);
            if (decoder == null) {
                LOG.warn("[{}] no decoder for policy, skip start", tag);
                return null;
            }
            // setOptions returns the decoder to keep using, so the field is reassigned.
            decoder = decoder.setOptions(decoderOptions);
            // A ControllableDecoder takes frames directly; any other decoder gets a new
            // VideoDecoderInputQueue of 2 set as its frame source.
            if (decoder instanceof ControllableDecoder) {
                decoder.setInternalInput(true);
                input = (ControllableDecoder) decoder;
            } else {
                input = new VideoDecoderInputQueue(2, true);
                decoder.setInput((FrameSource) input);
            }

            LOG.trace("decoder:{}", decoder);

            // Covers a surface attached before start; attachToHost covers the other order.
            if (surface != null) {
                LOG.trace("startDecoder later than surface created");
                decoder.setSurfaceHolder(surface);
                DecoderSurface dc_surface = surface.getSurface();
                if (dc_surface instanceof SurfaceVideoSink) {
                    ((SurfaceVideoSink) dc_surface).setDecoder(decoder);
                }
            }

            decoder.start(this.policy.config);

            if (input != null) {
                // reset the recorder before the stream sink is (re)created
                recorder.reset();
                // From here on, stream callbacks are forwarded to this sink, which writes into the
                // decoder's input.
                setDelegate(new DecoderStreamSink(input, recorder));
            }

            setStatus(StatusValues.STARTED);
        }

        // The null return is replaced by a LiveData when the player is wrapped in
        // VideoPlayerViewModel.
        return null;
    }

    @Override
    public void close() throws IOException {
        LOG.trace("+");
        // CLOSED is set first, so the STOPPED that stop tries to set afterwards is refused and the
        // player stays closed.
        setStatus(StatusValues.CLOSED);
        stop();
        LOG.trace("-");
    }

    @Override
    @MainThread
    public View getView() {
        return view;
    }

    @Nullable
    @VisibleForTesting
    public VideoListener getStreamSink() {
        return this.delegate;
    }

    @Nullable
    @Override
    public VideoPolicy getPolicy() {
        return policy;
    }

    @Override
    public Point getSize() {
        Decoder.VideoFormat info = getDecoderFormat();
        if (info != null) {
            return new Point(info.width, info.height);
        }
        return null;
    }

    @androidx.annotation.AnyThread
    @Override
    public LiveData<Resource> stop() {
        LOG.debug("[{}] stop+", tag);

        // The context lease is cancelled before taking the lock, even when no decoder is running.
        final Cancellable contextLease = this.contextLease;
        if (contextLease != null) {
            contextLease.cancel();
        }

        synchronized (lock) {
            if (decoder != null) {
                // Saves the format before release so getSize and getCodec keep answering after
                // stop.
                lastFormat = getDecoderFormat();

                // The stream sink is closed before the decoder stops, so incoming frames no longer
                // reach its input.
                closeSink();

                long startNs = System.nanoTime();
                decoder.stop(); // may block for a while
                decoder.release();
                long elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
                if (elapsedMs >= STOP_WARN_MS) {
                    LOG.warn("[{}] decoder close took {}ms while holding the decoder lock", tag, elapsedMs);
                }

                // Unlinks the surface sink from the decoder being released, the reverse of what
                // start and attachToHost set up.
                final DecoderSurface.Holder surface = this.surface;
                if (surface != null) {
                    DecoderSurface dc_surface = surface.getSurface();
                    if (dc_surface instanceof SurfaceVideoSink) {
                        ((SurfaceVideoSink) dc_surface).setDecoder(null);
                    }
                }
                decoder.setSurfaceHolder(null);
                decoder.setInput(null);
                decoder = null;
            }
            // Also reached when no decoder was running, so stop on a never-started player still
            // reports STOPPED.
            setStatus(StatusValues.STOPPED);
        }

        LOG.debug("[{}] stop-", tag);
        return null;
    }

    @Override
    @MainThread
    public void attachToHost(VideoHost host) {
        LOG.trace("");
        // don't attach when it is already closed
        if (StatusValues.CLOSED == status) {
            LOG.warn("[{}] already Closed, skip attach surface", tag);
            return;
        }
        logLockWait("doAttachSurface");
        // An earlier view is removed from the host before a new one is created from the current
        // policy.
        if (getView() != null) {
            host.removeView(this);
        }
        final VideoViewFactory.Result videoResult = VideoViewFactory.createView(
                host.getContext(), policy);

        // Surface, view and overlay are replaced outside the lock; only the decoder wiring below
        // is done under it.
        surface = new MeteredSurfaceHolder(videoResult.surface, stats);
        view = videoResult.view;
        overlay = videoResult.overlay;

        synchronized (lock) {
            final Decoder decoder = this.decoder;
            // With a running decoder, the new surface is handed over at once, so the video keeps
            // playing after a re-attach.
            if (decoder != null) {
                decoder.setSurfaceHolder(surface);
                DecoderSurface decoder_surface = surface.getSurface();
                if (decoder_surface instanceof SurfaceVideoSink) {
                    ((SurfaceVideoSink) decoder_surface).setDecoder(this.decoder);
                }
            }
        }

        host.addView(this);
    }

    @androidx.annotation.AnyThread
    private DecoderVideoPlayer(DecoderVideoPlayer.Builder builder) {
        this.policy = builder.policy;
        this.decoderFactory = builder.decoderFactory;
        this.decoderOptions = builder.decoderOptions;
        this.recorder = builder.recorder;
        this.stats = builder.stats;
        this.id = builder.id;
        // The tag prefixes log lines, so several players can be told apart by their id.
        this.tag = "VideoOutputPlayer-" + this.id;
    }

    @Override
    public LiveData<Resource> getState() {
        return null;
    }

    public static class Builder {
        private DecoderFactory decoderFactory;
        private Decoder.DecoderOptions decoderOptions;
        private IdrAdjuster recorder;
        private VideoMetrics stats;
        private VideoPolicy policy;
        private int id;

        /**
         * When no factory is set, VideoViewFactory::createDecoder is used; the other fields stay
         * as set, null if never set, and id defaults to 0.
         */
        public DecoderVideoPlayer build() {
            if (decoderFactory == null) {
                decoderFactory = VideoViewFactory::createDecoder;
            }
            return new DecoderVideoPlayer(this);
        }

        public DecoderVideoPlayer.Builder setRecorder(IdrAdjuster recorder) {
            this.recorder = recorder;
            return this;
        }

        public DecoderVideoPlayer.Builder setStats(VideoMetrics stats) {
            this.stats = stats;
            return this;
        }

        public DecoderVideoPlayer.Builder setDecoderOptions(Decoder.DecoderOptions decoderOptions) {
            this.decoderOptions = decoderOptions;
            return this;
        }

        @VisibleForTesting
        public DecoderVideoPlayer.Builder setDecoderFactory(DecoderFactory decoderFactory) {
            this.decoderFactory = decoderFactory;
            return this;
        }

        public DecoderVideoPlayer.Builder setPolicy(VideoPolicy policy) {
            this.policy = policy;
            return this;
        }

        public DecoderVideoPlayer.Builder setId(
                int id) {
            this.id = id;
            return this;
        }
    }

}
