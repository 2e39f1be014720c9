package com.galsario.remote.session;

import com.galsario.remote.bean.ProxyInfo;
import com.galsario.remote.preference.AppPreferences;

import sessiontracker.TrackingSessionHolder;

/** The session proxy from the app preferences (settings entry 31: ClientService.applyProxy, the relay tasks). */
public class SessionTrackerImpl implements TrackingSessionHolder {
    private final AppPreferences preferences;

    public SessionTrackerImpl(AppPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public ProxyInfo getSessionCount() {
        return new RemoteConfigProvider(preferences).getProxyInfo();
    }
}
