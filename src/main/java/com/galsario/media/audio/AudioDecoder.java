package com.galsario.media.audio;

import androidx.annotation.Nullable;

/**
 * Decodes packets written to it and writes PCM (with its format) to the output sink.
 */
public abstract class AudioDecoder implements AudioSink {
    @Nullable
    private final AudioSink output;

    protected AudioDecoder(@Nullable AudioSink output) {
        this.output = output;
    }

    @Nullable
    protected AudioSink getOutput() {
        return output;
    }

    public abstract void open();

    public abstract void close();
}
