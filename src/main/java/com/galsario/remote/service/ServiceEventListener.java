package com.galsario.remote.service;

import com.galsario.remote.websocket.message.UpdateMessage;

/**
 * Receives what the service's WebSocket brings: update messages and the socket's status.
 */
public interface ServiceEventListener {
    void onUpdate(UpdateMessage updateMessage);

    void onWebSocketStatus(int status);
}
