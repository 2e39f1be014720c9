package com.galsario.remote.audio;

import com.galsario.media.audio.AudioSink;

/**
 * A sink that may not take samples wider than 16 bits.
 */
public interface SampleBitsAwareSink extends AudioSink {
    boolean supportsHighBits();
}
