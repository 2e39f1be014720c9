/*
 * Immutable format of an encoded audio stream; the codec-specific data buffer is kept as given and
 * may be null.
 */
package com.galsario.recorder;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * Format of an encoded audio stream for recording. codec 3 is AAC, whose csd is the
 * AudioSpecificConfig.
 */
public class AudioFormat2 {
    public static final int CODEC_AAC = 3;

    public final int codec;
    public final int sampleRate;
    public final int channelCount;
    @Nullable
    public final ByteBuffer csd;

    public AudioFormat2(int codec, int sampleRate, int channelCount, @Nullable ByteBuffer csd) {
        this.codec = codec;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.csd = csd;
    }

    public boolean isValid() {
        // Only rate and channel count are checked, so codec and csd don't affect validity; e.g.
        // (3, 0, 2, null) is invalid and (3, 44100, 2, null) is valid.
        return sampleRate > 0 && channelCount > 0;
    }

    @Override
    public String toString() {
        // csd is left out of the text.
        return "AudioFormat2{codec=" + codec + ", sampleRate=" + sampleRate + ", channelCount=" + channelCount + '}';
    }
}
