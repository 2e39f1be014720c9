/*
 * A source of a stream's format and frames that hands them to a sink, either by pushing them or,
 * in PULL mode, by being read on demand.
 */
package com.galsario.recorder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

public interface StreamSource<F, I> {
    enum StreamMode {
        PUSH,
        PULL,
    }

    @Nullable
    F getFormat() throws IllegalStateException;

    @Nullable
    I readFrame(@NonNull ByteBuffer buffer) throws IllegalStateException;

    void close();

    void setSink(@NonNull StreamSink<F, I> sink);
}
