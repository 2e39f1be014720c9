/*
 * Fixes the generic source to video formats and video buffer info.
 */
package com.galsario.recorder;

public interface VideoSource extends StreamSource<VideoFormat2, VideoBufferInfo2>{
}
