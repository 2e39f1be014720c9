/*
 * Immutable holder of the four values AudioSink.setFormat takes; AudioEncoder keeps one so it can
 * open its codec after the format arrives.
 */
package com.galsario.media.audio;

public class StreamFormat {
    public final int sampleRate;
    public final int sampleBits;
    public final int frameSize;
    public final int numChannels;

    public StreamFormat(int sampleRate, int sampleBits, int frameSize, int numChannels) {
        this.sampleRate = sampleRate;
        this.sampleBits = sampleBits;
        this.frameSize = frameSize;
        this.numChannels = numChannels;
    }
}
