/*
 * Passes a session audio stream to two listeners. The params tap gets each format and buffer
 * whatever the state, while the output gets them only between open and close. Both output and
 * opened are volatile, so the delivering thread sees updates made on other threads.
 */
package com.galsario.remote.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * Hands what the remote side sends to the tap (always) and to the output (while open).
 */
public class AudioClientBase implements AudioClient, AudioClient.Output {
    @Nullable
    private final AudioClientParams params;
    private volatile Output output;
    private volatile boolean opened;

    public AudioClientBase(@Nullable AudioClientParams params) {
        this.params = params;
    }

    @Override
    public void setOutput(@Nullable Output output) {
        this.output = output;
    }

    @Override
    public void open() {
        opened = true;
    }

    @Override
    public void close() {
        opened = false;
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    public void onFormat(@NonNull AudioFormat format) {
        if (params != null) {
            params.onFormat(format);
        }
        // The output is read once into a local, so the null check and the call use the same
        // listener even if setOutput runs in between.
        final Output output = this.output;
        if (opened && output != null) {
            output.onFormat(format);
        }
    }

    @Override
    public void onBuffer(@NonNull AudioBufferInfo info, @Nullable ByteBuffer buffer) {
        if (params != null) {
            params.onAudioBuffer(info, buffer);
        }
        final Output output = this.output;
        if (opened && output != null) {
            output.onBuffer(info, buffer);
        }
    }
}
