/*
 * Builds the video pipeline for a session: createDecoder picks the decoder from the policy, and
 * createView makes a SurfaceView together with a sink that follows that view's surface. The Result
 * hands the decoder a holder whose surface is the sink, and hands the caller the view and the
 * sink's overlay config. Frames decoded through the holder are counted. The sink has a surface
 * only between the view's surfaceCreated and surfaceDestroyed callbacks.
 */
package com.galsario.remote.video;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.video.Decoder;
import com.galsario.video.DecoderImplFFmpeg;
import com.galsario.video.DecoderSurface;
import com.galsario.video.MediaCodecDecoder;
import com.galsario.video.SinkConfig;
import com.galsario.video.SurfaceVideoSink;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Builds the decoder and the view a session video is shown in.
 */
public final class VideoViewFactory {

    private VideoViewFactory() {
    }

    /**
     * What createView returns: the holder to pass to the decoder, the view to place in the layout,
     * and the SinkConfig the sink was built with.
     */
    public static final class Result {
        public final DecoderSurface.Holder surface;
        public final View view;
        public final SinkConfig overlay;

        public Result(DecoderSurface.Holder surface, View view, SinkConfig overlay) {
            this.surface = surface;
            this.view = view;
            this.overlay = overlay;
        }
    }

    /**
     * Holds the view's sink and counts the frames decoded into it.
     */
    public static final class SinkHolder implements DecoderSurface.Holder {
        private final SurfaceVideoSink sink;
        /**
         * Incremented once per onFrameRendered call; atomic, so it can be updated and read without
         * a lock.
         */
        private final AtomicLong frames = new AtomicLong();

        public SinkHolder(SurfaceVideoSink sink) {
            this.sink = sink;
        }

        @Override
        public DecoderSurface getSurface() {
            return sink;
        }

        @Override
        public void onFrameRendered(Decoder.VideoBufferInfo info) {
            frames.incrementAndGet();
        }

        public long getFrameCount() {
            return frames.get();
        }
    }

    /**
     * BUFFER mode takes the software decoder; otherwise MediaCodec renders to the surface.
     */
    public static Decoder createDecoder(@Nullable VideoPolicy policy) {
        // A null policy, or any mode other than BUFFER, ends at the MediaCodec decoder.
        if (policy != null && policy.config == Decoder.Mode.BUFFER) {
            return new DecoderImplFFmpeg();
        }
        return new MediaCodecDecoder();
    }

    /**
     * A SurfaceView whose Surface is attached to the sink while it exists.
     */
    @NonNull
    public static Result createView(@NonNull Context context, @Nullable VideoPolicy policy) {
        // The caller and the sink share this one config object, because the same instance goes
        // into both the sink and the Result.
        final SinkConfig overlay = new SinkConfig();
        final SurfaceVideoSink sink = new SurfaceVideoSink(overlay);
        final SurfaceView view = new SurfaceView(context);
        view.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                sink.attachSurface(holder.getSurface());
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                // Pairs with surfaceCreated, so the sink holds a surface only while the view's
                // surface exists; a SurfaceView can create and destroy its surface more than once,
                // for example when it is hidden and shown again.
                sink.detachSurface(holder.getSurface());
            }
        });
        return new Result(new SinkHolder(sink), view, overlay);
    }
}
