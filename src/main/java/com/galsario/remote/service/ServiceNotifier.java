package com.galsario.remote.service;

import com.galsario.remote.bean.ServerBean;

/**
 * The app's status notice for chat/session activity of a computer (shown while the app is in
 * the background).
 */
public interface ServiceNotifier {
    void init();

    /**
     * Shows text for the server under a session type; alert makes the notice sound.
     */
    void show(ServerBean server, int type, String text, boolean alert);

    void setEnabled(boolean enabled);

    void setVisible(boolean visible);

    void pause();

    void clear();
}
