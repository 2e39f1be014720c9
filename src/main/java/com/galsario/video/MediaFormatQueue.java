package com.galsario.video;

import android.media.MediaFormat;

import androidx.annotation.Nullable;

/**
 * Candidate formats for configuring a codec: the first pop holds every value put, each later pop
 * one value fewer, down to the bare format, then null.
 */
public interface MediaFormatQueue {
    void putValue(@Nullable String name, @Nullable Object value);

    default void setInteger(String name, int value) {
        putValue(name, value);
    }

    @Nullable
    MediaFormat pop();

    int size();
}
