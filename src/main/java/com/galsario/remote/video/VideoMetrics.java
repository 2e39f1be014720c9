package com.galsario.remote.video;

/**
 * Told the presentation time (ms) of each frame shown, so that other outputs (audio) can follow
 * the video clock.
 */
public interface VideoMetrics {
    void onSeek(long progressMillis);
}
