package com.galsario.media.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * Receives an audio stream: a format, then packets.
 */
public interface AudioSink {

    enum Codec {
        PCM, OPUS, AAC
    }

    /**
     * Makes the sink (decoder or player) for a codec; decoded output goes to output.
     */
    interface DecoderFactory<T extends AudioSink> {
        @Nullable
        T create(@NonNull Codec codec, @Nullable AudioSink output);
    }

    void setFormat(int sampleRate, int sampleBits, int frameSize, int numChannels);

    void write(@NonNull AudioPacket info, @NonNull ByteBuffer buffer);

    /**
     * Forwards everything to another sink; a null sink drops it.
     */
    class Base implements AudioSink {
        private final AudioSink sink;

        public Base(@Nullable AudioSink sink) {
            this.sink = sink;
        }

        @Nullable
        public AudioSink getSink() {
            return sink;
        }

        @Override
        public void setFormat(int sampleRate, int sampleBits, int frameSize, int numChannels) {
            if (sink != null) {
                sink.setFormat(sampleRate, sampleBits, frameSize, numChannels);
            }
        }

        @Override
        public void write(@NonNull AudioPacket info, @NonNull ByteBuffer buffer) {
            if (sink != null) {
                sink.write(info, buffer);
            }
        }
    }
}
