package com.galsario.remote.session.builder;

/** Receives a session's chat text; native chat reaches it as a ChatListener. */
public interface SessionCallback extends ChatListener {
    void receiveMessage(long sessionId, String content);

    @Override
    default void onChatMessage(long sessionId, String message) {
        receiveMessage(sessionId, message);
    }
}
