/*
 * Holds the settings one push-channel connection is opened with; they are set through Builder and
 * read back through getters, with no setters. Builder.build refuses to run without an address and
 * otherwise takes every value as given, so unset strings stay null and unset numbers stay 0. The
 * Netty transport sends user agent, authorization and device UUID as handshake headers only when
 * they are non-null, and treats a 0 timeout or 0 ping interval as off.
 */
package com.galsario.remote.websocket;

import com.galsario.remote.websocket.service.WebSocketAddress;

/**
 * Settings of one push-channel connection.
 */
public class WebSocketConnection {
    private final WebSocketAddress address;
    private final String userAgent;
    /**
     * The Netty transport sends this as the X-Device-UUID handshake header when it is set.
     */
    private final String deviceUuid;
    private final String authorization;
    /**
     * Milliseconds between pings; the Netty transport schedules none when this is 0 or less.
     */
    private final long pingInterval;
    private final String proxyUser;
    private final String proxyPassword;
    /**
     * Milliseconds; the transport applies it as the connect timeout only when it is above 0.
     */
    private final int connectionTimeout;
    /**
     * Milliseconds without incoming data before the transport closes the channel; 0 or less adds
     * no read timeout.
     */
    private final int readTimeout;

    /**
     * Copies every field from the builder at build time, so later builder calls don't change this
     * object.
     */
    private WebSocketConnection(Builder builder) {
        address = builder.address;
        userAgent = builder.userAgent;
        deviceUuid = builder.deviceUuid;
        authorization = builder.authorization;
        pingInterval = builder.pingInterval;
        proxyUser = builder.proxyUser;
        proxyPassword = builder.proxyPassword;
        connectionTimeout = builder.connectionTimeout;
        readTimeout = builder.readTimeout;
    }

    public WebSocketAddress getAddress() {
        return address;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public String getAuthorization() {
        return authorization;
    }

    public long getPingInterval() {
        return pingInterval;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public static class Builder {
        private WebSocketAddress address;
        private String userAgent;
        private String deviceUuid;
        private String authorization;
        private long pingInterval;
        private String proxyUser;
        private String proxyPassword;
        private int connectionTimeout;
        private int readTimeout;

        public Builder setAddress(WebSocketAddress address) {
            this.address = address;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setDeviceUuid(String deviceUuid) {
            this.deviceUuid = deviceUuid;
            return this;
        }

        public Builder setAuthorization(String authorization) {
            this.authorization = authorization;
            return this;
        }

        public Builder setPingInterval(long pingInterval) {
            this.pingInterval = pingInterval;
            return this;
        }

        public Builder setProxyUser(String proxyUser) {
            this.proxyUser = proxyUser;
            return this;
        }

        public Builder setProxyPassword(String proxyPassword) {
            this.proxyPassword = proxyPassword;
            return this;
        }

        public Builder setConnectionTimeout(int connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /** Throws when no address was set. */
        public WebSocketConnection build() {
            // Only the address is required; any other field may be left unset.
            if (address == null) {
                throw new IllegalArgumentException("websocket address is not set");
            }
            return new WebSocketConnection(this);
        }
    }
}
