package com.galsario.remote.audio;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * Taps a session audio stream as it arrives (the recorder listens here).
 */
public interface AudioClientParams {
    void onFormat(@NonNull AudioFormat format);

    void onAudioBuffer(@NonNull AudioBufferInfo info, ByteBuffer buffer);
}
