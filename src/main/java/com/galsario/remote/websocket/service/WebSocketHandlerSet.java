package com.galsario.remote.websocket.service;

/**
 * What a transport reports: frames received and connection status changes.
 */
public final class WebSocketHandlerSet {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_HANDSHAKING = 2;
    public static final int STATUS_CLOSING = 3;
    public static final int STATUS_CONNECTED = 4;
    public static final int STATUS_DISCONNECTED = 5;

    private WebSocketHandlerSet() {
    }

    public interface WebSocketListener {
        void onOpen();

        void onClosed();

        void onMessage(String message);

        boolean isBinaryMode();
    }

    public interface WebSocketStatusListener {
        /** errorCode is 0, or the close code / -1 for a transport failure. */
        void onStatusChanged(int newStatus, int errorCode);
    }
}
