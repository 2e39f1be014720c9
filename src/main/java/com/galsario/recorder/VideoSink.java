/*
 * Fixes the generic sink to video formats and video buffer info.
 */
package com.galsario.recorder;

public interface VideoSink extends StreamSink<VideoFormat2, VideoBufferInfo2> {
}
