/*
 * Holds back opening the codec until both a stream format is known and open() was asked for, in
 * either order. open() records the request, and setFormat stores a StreamFormat and calls open()
 * again if it was requested, so the subclass open(rate, bits, frame, channels) runs once both have
 * happened. The entry points are synchronized on the encoder, so format, open and encode calls
 * don't interleave.
 */
package com.galsario.media.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * Encodes PCM written to it and writes the encoded packets to its sink. open() is deferred until
 * a format is set.
 */
public abstract class AudioEncoder implements AudioSink {
    private final AudioSink sink;
    private StreamFormat format;
    private boolean opened;
    private boolean openRequested;

    public AudioEncoder(@Nullable AudioSink sink) {
        this.sink = sink;
    }

    @Nullable
    public AudioSink getSink() {
        return sink;
    }

    @Override
    public synchronized void setFormat(int sampleRate, int sampleBits, int frameSize, int numChannels) {
        format = new StreamFormat(sampleRate, sampleBits, frameSize, numChannels);
        if (openRequested) {
            open();
        }
    }

    public synchronized void open() {
        openRequested = true;
        // The opened flag limits the subclass open to one call; a later setFormat replaces the
        // stored format but doesn't reopen.
        if (!opened && format != null) {
            open(format.sampleRate, format.sampleBits, format.frameSize, format.numChannels);
            opened = true;
        }
    }

    @Override
    public synchronized void write(@NonNull AudioPacket info, @NonNull ByteBuffer buffer) {
        // Packets written before the codec opens are dropped, not queued.
        if (opened) {
            encode(info, buffer);
        }
    }

    protected abstract void open(int sampleRate, int sampleBits, int frameSize, int numChannels);

    protected abstract void close();

    protected abstract void encode(@NonNull AudioPacket packet, @NonNull ByteBuffer buffer);
}
