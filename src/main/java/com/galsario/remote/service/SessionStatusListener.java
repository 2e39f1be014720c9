/*
 * Declares callbacks keyed by a long session id for updates, flag and toggle changes, removal and
 * closing.
 */
package com.galsario.remote.service;

public interface SessionStatusListener {
    void onSessionUpdated(long sessionID, String status, String reason);
    void onSessionFlagChanged(long sessionID, boolean changed);
    void onSessionRemoved(long sessionID);
    void onSessionToggled(long sessionID, boolean changed);

    void onSessionClosed(long sessionID);
}
