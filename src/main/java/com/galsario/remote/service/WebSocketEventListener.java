/*
 * Callback for WebSocket connection state changes, given as an int, and for incoming parsed JSON
 * messages.
 */
package com.galsario.remote.service;

import com.galsario.remote.websocket.message.JsonMessage;

public interface WebSocketEventListener {
    void onStateChanged(int state);

    void onMessage(JsonMessage message);
}
