/*
 * Creates an AudioTrack.Builder; the method is marked API 23, so callers check the SDK level
 * first, as AudioTrackHelper.prepare does.
 */
package com.galsario.media.audio;

import android.media.AudioTrack;
import android.os.Build;

import androidx.annotation.RequiresApi;

final class AudioTrackBuilderFactory {
    private AudioTrackBuilderFactory() {
    }

    @RequiresApi(Build.VERSION_CODES.M)
    static AudioTrack.Builder create() {
        return new AudioTrack.Builder();
    }
}
