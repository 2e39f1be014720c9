package com.galsario.remote.websocket.service;

import com.galsario.remote.websocket.WebSocketConnection;

/**
 * Carries one push-channel connection at a time.
 */
public interface WebSocketTransport {
    void setListeners(WebSocketHandlerSet.WebSocketListener listener, WebSocketHandlerSet.WebSocketStatusListener statusListener);

    void connect(WebSocketConnection connection);

    /** immediately: close without waiting for the close handshake. */
    void disconnect(boolean immediately);

    void send(String message);

    void setPingInterval(long intervalMillis);
}
