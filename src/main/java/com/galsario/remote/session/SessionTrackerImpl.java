package com.galsario.remote.session;

import com.galsario.remote.preference.AppPreferences;

import sessiontracker.TrackingSessionHolder;

/** The session count kept in the app preferences (the launch counter MainActivity rates by). */
public class SessionTrackerImpl implements TrackingSessionHolder {
    private final AppPreferences preferences;

    public SessionTrackerImpl(AppPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public int getSessionCount() {
        return preferences.getTimes();
    }
}
