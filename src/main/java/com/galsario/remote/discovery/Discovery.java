/*
 * Maps the native probe's integer error codes to ErrorCode values and wraps each one, with the
 * native message, in a ProbeError. @Keep holds ProbeError and its constructor back from code
 * shrinking.
 */
package com.galsario.remote.discovery;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Results of the native handshake probe (iris-jni): why a candidate address did not answer.
 */
public final class Discovery {
    private Discovery() {
    }

    /** Ordinals match the native error codes. */
    public enum ErrorCode {
        ERROR_NONE,
        ERROR_TIMEOUT,
        ERROR_SOCKET,
        ERROR_SOCKET_PROXY_AUTH_FAILED,
        ERROR_HANDSHAKE,
        ERROR_UNKNOWN;

        @NonNull
        public static ErrorCode of(int code) {
            final ErrorCode[] all = values();
            // Negative codes and codes at or past the number of constants map to ERROR_UNKNOWN.
            // With six constants, 3 gives ERROR_SOCKET_PROXY_AUTH_FAILED, while 6 or -1 give
            // ERROR_UNKNOWN. Reordering the constants changes the mapping.
            return code >= 0 && code < all.length ? all[code] : ERROR_UNKNOWN;
        }
    }

    @Keep
    public static class ProbeError {
        private final ErrorCode code;
        private final String message;

        @Keep
        public ProbeError(int code, String message) {
            this.code = ErrorCode.of(code);
            this.message = message;
        }

        public ErrorCode getCode() {
            return code;
        }

        public String getDetail() {
            return message;
        }

        @NonNull
        @Override
        public String toString() {
            // Prints, for example, "ERROR_TIMEOUT: no reply", or only the constant name when
            // message is null.
            return code + (message != null ? ": " + message : "");
        }
    }
}
