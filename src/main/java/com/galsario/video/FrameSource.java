package com.galsario.video;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * Source of encoded video frames. Call open() before use and close() after; getFormat() and
 * read() throw IllegalStateException outside that span.
 */
public interface FrameSource {

    void open();

    @Nullable
    Decoder.VideoFormat getFormat() throws IllegalStateException;

    @Nullable
    Decoder.VideoBufferInfo read(@NonNull ByteBuffer buffer) throws IllegalStateException;

    void close();
}
