/*
 * Fixes the generic sink to audio formats and per-sample info.
 */
package com.galsario.recorder;

public interface AudioSink extends StreamSink<AudioFormat2, SampleInfo> {
}
