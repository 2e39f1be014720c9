package com.galsario.remote.video;

import androidx.annotation.NonNull;

import com.galsario.video.Decoder;

/**
 * How a session video is played: config is the decoder mode (SURFACE: MediaCodec renders to the
 * view's Surface; BUFFER: the software decoder).
 */
public class VideoPolicy {
    @NonNull
    public final Decoder.Mode config;

    public VideoPolicy(@NonNull Decoder.Mode config) {
        this.config = config;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof VideoPolicy && config == ((VideoPolicy) o).config);
    }

    @Override
    public int hashCode() {
        return config.hashCode();
    }

    @Override
    public String toString() {
        return "VideoPolicy{config=" + config + '}';
    }
}
