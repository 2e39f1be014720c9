/*
 * Maps frame width and height to a buffer size, with a version.
 */
package com.galsario.media.video;

public interface BufferSizeStrategy {
    int computeBufferSize(final int width,final int height,final int normalSize);
    int getVersion();
}
