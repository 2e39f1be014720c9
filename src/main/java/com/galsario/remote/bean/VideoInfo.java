/*
 * Holds one read-only snapshot of a received video stream's parameters for performance reporting;
 * each value is fixed in the constructor and only read afterwards, and toString joins them into
 * one log line.
 */
package com.galsario.remote.bean;

import androidx.annotation.NonNull;

/** The video stream a session receives, as reported for performance tracking. */
public class VideoInfo {
    private final String codec;
    private final int profile;
    private final int level;
    private final int fps;
    private final int latency;
    private final String resolution;

    public VideoInfo(String codec, int profile, int level, int fps, int latency, int width, int height) {
        this.codec = codec;
        this.profile = profile;
        this.level = level;
        this.fps = fps;
        this.latency = latency;
        // The size is folded into one string here, so width 1920 and height 1080 become
        // "1920x1080" and the two numbers are not kept apart.
        this.resolution = width + "x" + height;
    }

    public String getCodec() {
        return codec;
    }

    public int getProfile() {
        return profile;
    }

    public int getLevel() {
        return level;
    }

    public int getFps() {
        return fps;
    }

    /** Milliseconds from capture to display. */
    public int getLatency() {
        return latency;
    }

    /** "WIDTHxHEIGHT". */
    public String getResolution() {
        return resolution;
    }

    @NonNull
    @Override
    public String toString() {
        // With codec h264, size 1280x720 and 30 fps the text starts "VideoInfo{h264 1280x720@30,
        // profile=".
        return "VideoInfo{" + codec + " " + resolution + "@" + fps + ", profile=" + profile + ", level=" + level + ", latency=" + latency + "}";
    }
}
