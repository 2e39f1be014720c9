/*
 * Contract for a long-lived websocket client. Callers set connection options, register listeners,
 * then start and stop the service and send text frames. MessageListener gets one callback per
 * server command, StatusListener gets raw connection status numbers, service lifecycle states and
 * retry counts, and RetryCondition lets the caller refuse reconnect attempts.
 */
package com.galsario.remote.websocket.service;

import androidx.annotation.NonNull;

import com.galsario.remote.websocket.message.UpdateMessage;

public interface WebSocketService {

    enum ServiceStatus {
        IDLE,
        STARTING,
        STARTED,
        STOPPING,
        STOPPED
    }

    void start();

    void stop();

    void send(String msg);

    void register(MessageListener msgListener, StatusListener statusListener);

    void unregister(MessageListener msgListener, StatusListener statusListener);

    void setRetryCondition(RetryCondition retryCondition);

    /**
     * The expected type of val depends on the option chosen; the implementation casts it for each
     * option.
     */
    void setOption(@NonNull Option opt, Object val);

    enum Option {
        OPTION_ADDRESS,
        OPTION_USER_AGENT,
        OPTION_DEVICE_UUID,
        OPTION_AUTHORIZATION,
        OPTION_PING_PONG,
        OPTION_PROXY_AUTH,
        OPTION_CONNECTION_TIMEOUT,
        OPTION_READ_TIMEOUT


    }

    interface MessageListener {
        void onPingPong(long val);

        void onForceLogoff(String reason);

        void onRenewServerInfo();

        void onUpdatePolicy();

        void onUploadLog();

        void onUpdateNotification(int notification);

        void onUpdate(UpdateMessage updateMessage);

        void onUpdatePreference(int preference);

    }

    interface StatusListener {
        void onConnectionStatus(int websocketStatus);

        void onServiceStatus(ServiceStatus serviceStatus);

        void onRetryCount(long retryCount);
    }

    interface RetryCondition {
        boolean shouldRetry();
    }
}
