/*
 * Immutable snapshot of the streaming service status, plus deprecated mode, size and token fields,
 * built through the nested Builder. toBuilder copies every field into a new Builder, so a caller
 * can change one value and build a fresh instance while the original stays unchanged. The status
 * checks group states: started means STATUS_SERVER_STARTED, while stopped covers stop, undefined
 * and quit.
 */
package com.galsario.remote.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamerInfo {
    private final static Logger LOG = LoggerFactory.getLogger("ST-Streamer");

    public final ClientService.ServiceStatus status;
    @Deprecated
    public final int mode;
    @Deprecated
    public final int width;
    @Deprecated
    public final int height;

    @Deprecated
    public final String token;

    public boolean isModeSet() {
        // A mode of 0, the Builder default, means setDimensions was never called or was given 0.
        return mode != 0;
    }

    public boolean isStarted() {
        return status == ClientService.ServiceStatus.STATUS_SERVER_STARTED;
    }

    /**
     * Any status outside these four makes both isStarted and isStopped false.
     */
    public boolean isStopped() {
        return status == ClientService.ServiceStatus.STATUS_SERVER_STOP
                || status == ClientService.ServiceStatus.STATUS_SERVER_UNDEFINED
                || status == ClientService.ServiceStatus.STATUS_SERVER_QUIT;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    private StreamerInfo(Builder builder) {
        status = builder.status;
        mode = builder.mode;
        width = builder.width;
        height = builder.height;
        token = builder.token;
    }

    public static class Builder {
        private String token;
        /**
         * Defaults to undefined, so a freshly built instance reports isStopped as true.
         */
        private ClientService.ServiceStatus status = ClientService.ServiceStatus.STATUS_SERVER_UNDEFINED;
        private int mode = 0;
        private int width;
        private int height;

        public Builder() {
        }

        private Builder(StreamerInfo streamerInfo) {
            // A null source leaves the defaults in place; toBuilder never passes null.
            if (streamerInfo == null) {
                return;
            }
            this.token = streamerInfo.token;
            this.status = streamerInfo.status;
            this.mode = streamerInfo.mode;
            this.width = streamerInfo.width;
            this.height = streamerInfo.height;
        }

        public StreamerInfo build() {
            return new StreamerInfo(this);
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setDimensions(int mode, int width, int height) {
            this.mode = mode;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setStatus(ClientService.ServiceStatus status) {
            // Logs only on a real change, so setting the same status again stays quiet.
            if (this.status != status) {
                this.status = status;
                LOG.trace("service state:{}", this.status);
            }
            return this;
        }

    }
}
