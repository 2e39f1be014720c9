package com.galsario.remote.xpad.bar;

import androidx.annotation.Nullable;

import com.galsario.remote.xpad.profile.dao.ProfileInfo;

/**
 * One shortcut bar of the session; its profile (the widgets) may still be loading.
 */
public class BarItem {
    private volatile ProfileInfo profile;

    public BarItem(@Nullable ProfileInfo profile) {
        this.profile = profile;
    }

    @Nullable
    public ProfileInfo getProfile() {
        return profile;
    }

    public void setProfile(@Nullable ProfileInfo profile) {
        this.profile = profile;
    }
}
