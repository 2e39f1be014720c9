package com.galsario.remote.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.media.audio.AudioSink;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;

/**
 * Sits between a client and its sinks: the client's output, a source for sinks, and the sink that
 * a decoder writes into. Everything it receives is also given to the tap.
 */
public abstract class AudioDelegateBase implements AudioClient, AudioClient.Output, AudioSource, AudioSink {
    @NonNull
    private final AudioClient client;
    @Nullable
    private final AudioClientParams params;
    private volatile ExecutorService executor;

    protected AudioDelegateBase(@NonNull AudioClient client, @Nullable AudioClientParams params) {
        this.client = client;
        this.params = params;
    }

    /**
     * The client this delegate reads from (where native code delivers the stream).
     */
    @NonNull
    public AudioClient getClient() {
        return client;
    }

    /**
     * With an executor, formats and buffers are handled on it in order; without, inline.
     */
    @Nullable
    protected ExecutorService getExecutor() {
        return executor;
    }

    public void setExecutor(@Nullable ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void setOutput(@Nullable Output output) {
        client.setOutput(output);
    }

    @Override
    public void onFormat(@NonNull AudioFormat format) {
        if (params != null) {
            params.onFormat(format);
        }
    }

    @Override
    public void onBuffer(@NonNull AudioBufferInfo info, @Nullable ByteBuffer buffer) {
        if (params != null) {
            params.onAudioBuffer(info, buffer);
        }
    }
}
