/*
 * Implements the ServiceDeskCallback methods shown here with empty bodies, so an instance can be
 * passed wherever a listener is required but no reaction is wanted.
 */
package com.galsario.remote;

import android.app.Activity;

public class NoOpListener implements ServiceDeskCallback {

    @Override
    public void onActivityAttached(Activity owner) {

    }

    @Override
    public void onChannelAdded(String uri, String token, String sessionId) {

    }

    @Override
    public void onChannelRemoved(String uri, String token, String sessionId) {

    }

    @Override
    public void onChannelsCleared() {

    }
}
