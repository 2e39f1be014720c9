package com.galsario.remote.session.builder;

/**
 * A session that can chat: sends text to the remote side and keeps the text received from it.
 */
public interface ChatOperation {
    void sendMessage(String message);

    void addMessage(String message);
}
