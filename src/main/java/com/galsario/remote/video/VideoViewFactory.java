package com.galsario.remote.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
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
        if (policy != null && policy.config == Decoder.Mode.BUFFER) {
            return new DecoderImplFFmpeg();
        }
        return new MediaCodecDecoder();
    }

    /**
     * A TextureView whose Surface is attached to the sink while its texture exists.
     */
    @NonNull
    public static Result createView(@NonNull Context context, @Nullable VideoPolicy policy) {
        final SinkConfig overlay = new SinkConfig();
        final SurfaceVideoSink sink = new SurfaceVideoSink(overlay);
        final TextureView view = new TextureView(context);
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            private Surface surface;

            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                sink.attachSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
                // the decoder scales to the surface; nothing to redo
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
                if (surface != null) {
                    sink.detachSurface(surface);
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
                // each decoded frame lands here; the holder already counted it
            }
        });
        return new Result(new SinkHolder(sink), view, overlay);
    }
}
