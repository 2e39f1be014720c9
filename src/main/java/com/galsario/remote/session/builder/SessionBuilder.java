/*
 * Describes one connection attempt and the values it reports. The attempt is driven by start,
 * pause, resume, retry and stop, and reports native auth acks and per-step timestamps. getSession
 * blocks until the attempt stops running and yields a session only when the attempt ended READY.
 * Each state change reaches a SessionBuilderCallback together with a SessionExtra snapshot. That
 * snapshot carries the ConnectError, its tracking code and any messages.
 */
package com.galsario.remote.session.builder;

import android.os.IInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ConnBenchmark;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.jni.StreamError;

import java.util.LinkedHashMap;

/**
 * One connection attempt: runs the connection tasks and ends READY (a session can be taken),
 * PAUSE (waiting for the user or a retry), STOPPED (cancelled) or FINISH.
 */
public interface SessionBuilder {

    long getId();

    String getSuuid();

    SessionState getStatus();

    SessionExtra getStatusInfo();

    @NonNull
    ServerBean getServer();

    @NonNull
    SessionConfig getOption();

    int getSessionType();

    void start();

    void pause();

    void resume();

    void retry();

    /**
     * The cancel flag tells a user cancel apart from a plain stop; the states list STOPPED for a
     * cancelled attempt.
     */
    void stop(boolean cancel);

    /**
     * Blocks while the builder is running; null unless it ended READY.
     */
    Session getSession() throws InterruptedException;

    /**
     * The native auth result arrives here: the ack value, the builder error, the server info and
     * an optional connection benchmark, which may be null.
     */
    void onAuthAck(int ack, @NonNull BuilderError error, @NonNull ServerInfoBean info, @Nullable ConnBenchmark benchmark);

    /**
     * Timestamps are keyed by step index; the LinkedHashMap from getTimestamps keeps them in the
     * order they were first set.
     */
    void setTimestamp(int index, Long timestamp);

    Long getTimestamp(int index);

    LinkedHashMap<Integer, Long> getTimestamps();

    enum SessionState {
        INIT,
        STARTED,
        PAUSE,
        RESUME,
        READY,
        STOPPING,
        STOPPED,
        FINISH;

        /**
         * Only READY counts as success, and only FINISH counts as finished, so STOPPED, STOPPING
         * and PAUSE are neither.
         */
        public boolean isSuccess() {
            return this == READY;
        }

        public boolean isFinished() {
            return this == FINISH;
        }
    }

    /**
     * Error reported by the native builder; native passes the ordinal.
     */
    enum BuilderError {
        /**
         * Native code passes the ordinal, so inserting or reordering constants would change which
         * error a native value maps to.
         */
        BUILDER_ERROR_NONE,
        BUILDER_ERROR_AUTH,
        BUILDER_ERROR_SOCKET_PROXY_AUTH_FAILED
    }

    /**
     * Why a connection attempt did not go on; code is the tracking code reported for it.
     */
    enum ConnectError {
        /**
         * Tracking codes: 200 for no error, 201 for a user cancel, and 400 for every failure
         * listed after them.
         */
        ERROR_NONE(200),
        ERROR_CONNECT_BUILDER_CANCEL(201),
        ERROR_CONNECT_BUILDER_BUSY(400),
        ERROR_CONNECT_BUILDER_EXCEPTION(400),
        ERROR_SESSION_CONNECT_FAILED(400),
        ERROR_HANDSHAKE_FAILED(400),
        ERROR_HANDSHAKE_OFFLINE_FAILED(400),
        ERROR_HANDSHAKE_ONLINE_FAILED(400),
        ERROR_AUTH(400),
        ERROR_AUTH_FAILED(400),
        ERROR_AUTH_LOCAL(400),
        ERROR_AUTH_EMPTY_PWD(400),
        ERROR_AUTH_NEED_OSC(400),
        ERROR_AUTH_OSC_CANCEL(400),
        ERROR_AUTH_OSC_EXPIRED(400),
        ERROR_AUTH_OSC_INVALID(400),
        ERROR_AUTH_2FA_CODE(400),
        ERROR_AUTH_ACCOUNT_LOCKED(400),
        ERROR_AUTH_NO_AS_ADMIN(400),
        ERROR_AUTH_PASSIVE_RDP(400),
        ERROR_AUTH_PERFORMANCE_PACK_INCOMPATIBLE(400),
        ERROR_AUTH_PROXY(400),
        ERROR_PROXY_AUTH_FAILED(400),
        ERROR_PROXY_NEED_AUTH(400),
        ERROR_FEAT_UNAVAILABLE(400),
        ERROR_FEAT_MAX_CONCURRENT(400),
        ERROR_FEAT_NO_ACCESS_PERMISSION_AR(400),
        ERROR_FEAT_NO_ACCESS_PERMISSION_CHAT(400),
        ERROR_FEAT_NO_ACCESS_PERMISSION_FILETRANSFER(400),
        ERROR_FEAT_NO_ACCESS_PERMISSION_SUPPORT_SESSION(400),
        ERROR_FULONG_ALREADY_CLOSED(400),
        ERROR_FULONG_CONCURRENT_SESSION_BUSY(400),
        ERROR_FULONG_FORBIDDEN_TOKEN(400),
        ERROR_FULONG_INVALID_TOKEN(400),
        ERROR_FULONG_NEED_REFRESH(400),
        ERROR_FULONG_NEED_RELAY(400),
        ERROR_FULONG_NOT_ALLOWED(400),
        ERROR_FULONG_TIMEOUT(400),
        ERROR_FULONG_UNAVAILABLE(400),
        ERROR_FULONG_UNKNOWN(400),
        P8(400);

        /**
         * The code is kept boxed as an Integer, as the constructor takes it.
         */
        public final Integer code;

        ConnectError(Integer code) {
            this.code = code;
        }
    }

    /**
     * Result of the native command-auth step.
     */
    final class AuthCredential {
        public final BuilderError error;
        public final StreamError streamError;

        @Nullable
        private final String password;

        /**
         * The two-argument form leaves the password null.
         */
        public AuthCredential(BuilderError error, StreamError streamError) {
            this(error, streamError, null);
        }

        public AuthCredential(BuilderError error, StreamError streamError, @Nullable String password) {
            this.error = error;
            this.streamError = streamError;
            this.password = password;
        }

        /** The stream error native reported with the builder error, for the report. */
        @Nullable
        public String getErrorDetail() {
            // Null when native gave no stream error; otherwise it is the error's toString text.
            return streamError == null ? null : streamError.toString();
        }

        /** The OS password the attempt was made with. */
        @Nullable
        public String getPassword() {
            return password;
        }
    }

    /**
     * IP families available: bit 0 IPv4, bit 1 IPv6.
     */
    final class NetProtocol {
        private NetProtocol() {
        }

        /**
         * The category is a bit mask; 3 means both bits are set. A value of 0, or anything outside
         * 1 to 3 such as 4, gives "None".
         */
        public static String describe(int category) {
            switch (category) {
                case 1:
                    return "IPv4";
                case 2:
                    return "IPv6";
                case 3:
                    return "IPv4+IPv6";
                default:
                    return "None";
            }
        }
    }

    /**
     * Snapshot of a builder's state, sent with each state change.
     */
    final class SessionExtra {
        public final String suuid;
        public final ConnectError error;
        public final String errorMessage;
        public final Integer authAck;
        public final ServerBean server;
        public final SessionConfig option;
        /**
         * The number of pauses counted so far for this attempt.
         */
        public final int pauseCount;
        public final int stateCode;
        public final String disconnectSuuid;
        public final int requestType;
        public final Integer errorCode;
        public final String detail;
        public final String finishInfo;
        public final String busyInfo;

        private SessionExtra(Builder b) {
            suuid = b.suuid;
            error = b.error;
            errorMessage = b.errorMessage;
            authAck = b.authAck;
            server = b.server;
            option = b.option;
            pauseCount = b.pauseCount;
            stateCode = b.stateCode;
            disconnectSuuid = b.disconnectSuuid;
            requestType = b.requestType;
            errorCode = b.errorCode;
            // The detail falls back to the error message when none was set, so it is null only
            // when both are null.
            detail = b.detail != null ? b.detail : b.errorMessage;
            finishInfo = b.finishInfo;
            busyInfo = b.busyInfo;
        }

        @Override
        public String toString() {
            // Prints only the error, ack, state code, pause count and message; the server, option
            // and ids are left out.
            return "SessionExtra{error=" + error + ", ack=" + authAck + ", code=" + stateCode
                    + ", pause=" + pauseCount + ", msg=" + errorMessage + '}';
        }

        /**
         * Fields left unset stay null, or 0 for the int fields, in the built snapshot.
         */
        public static final class Builder {
            private String suuid;
            private ConnectError error;
            private String errorMessage;
            private Integer authAck;
            private ServerBean server;
            private SessionConfig option;
            private int pauseCount;
            private int stateCode;
            private String disconnectSuuid;
            private int requestType;
            private Integer errorCode;
            private String detail;
            private String finishInfo;
            private String busyInfo;

            public Builder setSuuid(String suuid) {
                this.suuid = suuid;
                return this;
            }

            public Builder setError(ConnectError error) {
                this.error = error;
                return this;
            }

            public Builder setErrorMessage(String errorMessage) {
                this.errorMessage = errorMessage;
                return this;
            }

            public Builder setAuthAck(Integer authAck) {
                this.authAck = authAck;
                return this;
            }

            public Builder setServer(ServerBean server) {
                this.server = server;
                return this;
            }

            public Builder setOption(SessionConfig option) {
                this.option = option;
                return this;
            }

            public Builder setPauseCount(int pauseCount) {
                this.pauseCount = pauseCount;
                return this;
            }

            public Builder setStateCode(int stateCode) {
                this.stateCode = stateCode;
                return this;
            }

            public Builder setDisconnectSuuid(String disconnectSuuid) {
                this.disconnectSuuid = disconnectSuuid;
                return this;
            }

            public Builder setRequestType(int requestType) {
                this.requestType = requestType;
                return this;
            }

            public Builder setErrorCode(Integer errorCode) {
                this.errorCode = errorCode;
                return this;
            }

            public Builder setDetail(String detail) {
                this.detail = detail;
                return this;
            }

            public Builder setFinishInfo(String finishInfo) {
                this.finishInfo = finishInfo;
                return this;
            }

            public Builder setBusyInfo(String busyInfo) {
                this.busyInfo = busyInfo;
                return this;
            }

            public SessionExtra build() {
                return new SessionExtra(this);
            }
        }
    }

    /**
     * Builder progress listener: native builder messages and every state change.
     */
    interface SessionBuilderCallback extends IInterface {
        /**
         * IInterface is the base of Android binder interfaces, so an implementation must also
         * supply asBinder().
         */
        void onSessionRequest(long builderId, int reqId, long value, ServerBean server, SessionConfig option);

        /**
         * Called on every state change, with a snapshot that is never null.
         */
        void onSessionStateChanged(long builderId, SessionState state, @NonNull SessionExtra extra);
    }
}
