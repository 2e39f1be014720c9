package com.galsario.remote.service;

/**
 * Told when the cloud asks the app to reload a kind of preference.
 */
public interface ServiceCallback {
    void onUpdatePreference(int type);
}
