package com.galsario.video;

/**
 * The video profile this device asks the remote side for.
 */
public final class VideoPrefs {
    public static final int PROFILE_AVC = 0;
    public static final int PROFILE_HEVC = 1;

    private VideoPrefs() {
    }

    public static int getPreferredProfile() {
        return CodecSupport.isHevcHwSupported() ? PROFILE_HEVC : PROFILE_AVC;
    }
}
