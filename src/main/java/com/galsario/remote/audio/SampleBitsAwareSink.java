package com.galsario.remote.audio;

import com.galsario.media.audio.AudioSink;
import com.galsario.recorder.AudioSource;

/**
 * A sink of session audio that is also the recorder's audio source, and may not take samples
 * wider than 16 bits.
 */
public interface SampleBitsAwareSink extends AudioSink, AudioSource {
    boolean supportsHighBits();
}
