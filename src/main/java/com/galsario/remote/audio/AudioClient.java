package com.galsario.remote.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * One audio stream of a session. Formats and packets go to the output while open.
 */
public interface AudioClient {

    interface Output {
        void onFormat(@NonNull AudioFormat format);

        void onBuffer(@NonNull AudioBufferInfo info, @Nullable ByteBuffer buffer);
    }

    void setOutput(@Nullable Output output);

    void open();

    void close();
}
