package com.galsario.remote.audio;

import androidx.annotation.NonNull;

/**
 * One numbered audio stream of a session besides playback (voice, microphone redirect): native
 * code delivers into its sink; it can be muted and is closed with the session.
 */
public interface PcmPlayer {
    @NonNull
    AudioClientParams getSink();

    void setMuted(boolean muted);

    void close();
}
