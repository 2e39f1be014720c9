/*
 * Describes a session audio stream's format as an immutable value that compares field by field.
 */
package com.galsario.remote.audio;

import androidx.annotation.Keep;

import java.util.Objects;

/**
 * Format of a session audio stream as the remote side sends it. codec: 0 PCM, 1 Opus, 3 AAC.
 */
@Keep
public class AudioFormat {
    public final int sampleRate;
    public final int sampleBits;
    public final int frameSize;
    public final int channels;
    public final int codec;

    public AudioFormat(int sampleRate, int sampleBits, int frameSize, int channels, int codec) {
        this.sampleRate = sampleRate;
        this.sampleBits = sampleBits;
        this.frameSize = frameSize;
        this.channels = channels;
        this.codec = codec;
    }

    /**
     * Only rate, bits and channels are checked, so frameSize 0 with any codec still counts as
     * valid; for example (48000, 16, 0, 2, 1) passes.
     */
    public boolean isValid() {
        return sampleRate > 0 && sampleBits > 0 && channels > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AudioFormat)) return false;
        AudioFormat f = (AudioFormat) o;
        // All five fields take part, so two formats that differ only in frameSize are unequal;
        // hashCode hashes the same five fields to stay consistent with this.
        return sampleRate == f.sampleRate && sampleBits == f.sampleBits && frameSize == f.frameSize
                && channels == f.channels && codec == f.codec;
    }

    @Override
    public int hashCode() {
        return Objects.hash(sampleRate, sampleBits, frameSize, channels, codec);
    }

    @Override
    public String toString() {
        return "AudioFormat{sampleRate=" + sampleRate + ", sampleBits=" + sampleBits + ", frameSize=" + frameSize
                + ", channels=" + channels + ", codec=" + codec + '}';
    }
}
