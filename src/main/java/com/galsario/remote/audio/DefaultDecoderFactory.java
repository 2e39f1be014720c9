/*
 * Supplies audio decoders by codec. Only PCM gets one: a pass-through that forwards the format and
 * the packets to its output sink.
 */
package com.galsario.remote.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.media.audio.AudioDecoder;
import com.galsario.media.audio.AudioPacket;
import com.galsario.media.audio.AudioSink;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decoders for session audio. PCM needs no decoding and passes through; other codecs have no
 * decoder here, so null is returned and the stream is not played.
 */
public class DefaultDecoderFactory implements AudioSink.DecoderFactory<AudioDecoder> {
    private static final Logger logger = LoggerFactory.getLogger("ST-Audio");

    @Nullable
    @Override
    public AudioDecoder create(@NonNull AudioSink.Codec codec, @Nullable AudioSink output) {
        // The 16 is used only in the warning below, since PCM ignores sampleBits.
        return create(codec, output, 16);
    }

    @Nullable
    public AudioDecoder create(@NonNull AudioSink.Codec codec, @Nullable AudioSink output, int sampleBits) {
        if (codec == AudioSink.Codec.PCM) {
            return new PcmDecoder(output);
        }
        logger.warn("no decoder for codec:{}, sampleBits:{}", codec, sampleBits);
        return null;
    }

    static class PcmDecoder extends AudioDecoder {
        /**
         * Starts false, so a PcmDecoder drops packets until open is called.
         */
        private boolean opened;

        PcmDecoder(@Nullable AudioSink output) {
            super(output);
        }

        /**
         * The format is forwarded whether or not the decoder is open, so a sink can be configured
         * before packets flow.
         */
        @Override
        public void setFormat(int sampleRate, int sampleBits, int frameSize, int numChannels) {
            final AudioSink output = getOutput();
            if (output != null) {
                output.setFormat(sampleRate, sampleBits, frameSize, numChannels);
            }
        }

        @Override
        public void open() {
            opened = true;
        }

        @Override
        public void close() {
            opened = false;
        }

        /**
         * Packets are dropped before open, after close and while there is no output; otherwise
         * they are passed through unchanged.
         */
        @Override
        public void write(@NonNull AudioPacket info, @NonNull ByteBuffer buffer) {
            final AudioSink output = getOutput();
            if (opened && output != null) {
                output.write(info, buffer);
            }
        }
    }
}
