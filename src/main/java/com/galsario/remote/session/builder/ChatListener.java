package com.galsario.remote.session.builder;

/**
 * Receives chat text that native code delivers for a session.
 */
public interface ChatListener {
    void onChatMessage(long sessionId, String message);
}
