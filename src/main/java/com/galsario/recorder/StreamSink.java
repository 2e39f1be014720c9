/*
 * Callback that receives a stream's format and frames with per-frame info.
 */
package com.galsario.recorder;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

public interface StreamSink<F, I> {
    void onFrame(@Nullable I frameInfo, ByteBuffer buf);
    void onFormat(@Nullable F fmt);
}
