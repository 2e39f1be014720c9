/*
 * Wraps a decoder surface holder so that each rendered frame also reports its presentation time to
 * optional metrics; the surface itself comes straight from the wrapped holder.
 */
package com.galsario.remote.video.output;

import androidx.annotation.Nullable;

import com.galsario.remote.video.VideoMetrics;
import com.galsario.video.Decoder;
import com.galsario.video.DecoderSurface;

/**
 * Passes each frame to the holder and its presentation time to the metrics.
 */
public class MeteredSurfaceHolder implements DecoderSurface.Holder {
    private final DecoderSurface.Holder holder;
    @Nullable
    private final VideoMetrics stats;

    public MeteredSurfaceHolder(DecoderSurface.Holder holder, @Nullable VideoMetrics stats) {
        this.holder = holder;
        this.stats = stats;
    }

    @Nullable
    @Override
    public DecoderSurface getSurface() {
        return holder.getSurface();
    }

    @Override
    public void onFrameRendered(Decoder.VideoBufferInfo info) {
        // The wrapped holder sees the frame first; metrics are skipped when none were given, and
        // otherwise receive the frame's pts through onSeek.
        holder.onFrameRendered(info);
        if (stats != null) {
            stats.onSeek(info.pts);
        }
    }
}
