/*
 * Fixes the generic source to audio formats and per-sample info.
 */
package com.galsario.recorder;

public interface AudioSource extends StreamSource<AudioFormat2, SampleInfo>{
}
