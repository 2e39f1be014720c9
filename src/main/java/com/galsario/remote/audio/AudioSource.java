package com.galsario.remote.audio;

import androidx.annotation.NonNull;

import com.galsario.media.audio.AudioSink;

/**
 * A session audio stream that sinks (players, encoders) subscribe to.
 */
public interface AudioSource {
    void addSink(@NonNull AudioSink sink);

    void removeSink(@NonNull AudioSink sink);
}
