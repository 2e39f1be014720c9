package com.galsario.remote.session.channel;

/**
 * The video profile a computer reports (ServerInfoBean.videoProfile); 0 or less means none.
 */
public final class VideoProfiles {
    private VideoProfiles() {
    }

    public static boolean isValid(int profile) {
        return profile > 0;
    }
}
