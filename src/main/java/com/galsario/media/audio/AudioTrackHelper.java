/*
 * prepare() returns on API 23 and up and otherwise throws UnsupportedOperationException, so
 * callers stop before reaching AudioTrack.Builder.
 */
package com.galsario.media.audio;

import android.os.Build;

/**
 * Guards the AudioTrack.Builder path, which needs API 23.
 */
final class AudioTrackHelper {
    private AudioTrackHelper() {
    }

    static void prepare() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            throw new UnsupportedOperationException("AudioTrack.Builder needs API 23");
        }
    }
}
