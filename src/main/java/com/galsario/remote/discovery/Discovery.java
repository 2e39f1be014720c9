package com.galsario.remote.discovery;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Outcome types of a handshake probe.
 */
public final class Discovery {
    private Discovery() {
    }

    /**
     * Ordinals match the native error codes, which index values() directly.
     */
    public enum ErrorCode {
        ERROR_NONE,
        ERROR_TIMEOUT,
        ERROR_CONNECT_FAILED,
        ERROR_SOCKET_PROXY_AUTH_FAILED,
        ERROR_HANDSHAKE_REJECTED,
        ERROR_UNKNOWN
    }

    /** Why one candidate could not be reached, with the engine's detail text. */
    public static class ProbeError {
        private final ErrorCode code;
        private final String detail;

        public ProbeError(@NonNull ErrorCode code, @Nullable String detail) {
            this.code = code;
            this.detail = detail;
        }

        @NonNull
        public ErrorCode getCode() {
            return code;
        }

        @Nullable
        public String getDetail() {
            return detail;
        }

        @NonNull
        @Override
        public String toString() {
            return "ProbeError{" + code + ", " + detail + '}';
        }
    }
}
