/*
 * Holds the payload of a connection step, filled only through static factories that leave the
 * fields they don't use at 0 or null. started and stopped build identical values, so callers tell
 * steps apart by the ConnectResource status the value travels in. A failure carries code, a prompt
 * carries type and message, and detail comes from finished or failedWithExtra.
 */
package com.galsario.remote.session.connector.mvvm.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;

/**
 * What a connection step is about: the builder id, server and options, plus code (the failure
 * reason) or type (the prompt the user must answer), the message and extra detail.
 */
public class ConnectResult {
    public final long sessionId;
    @Nullable
    public final ServerBean server;
    @Nullable
    public final SessionConfig config;
    /**
     * Only the failure factories set this, so a failure built with reason 0 cannot be told from a
     * success by its fields alone.
     */
    public final int code;
    /**
     * Non-zero only when set through actionRequired.
     */
    public final int type;
    @Nullable
    public final String message;
    @Nullable
    public final String detail;

    private ConnectResult(long sessionId, @Nullable ServerBean server, @Nullable SessionConfig config,
                          int code, int type, @Nullable String message, @Nullable String detail) {
        this.sessionId = sessionId;
        this.server = server;
        this.config = config;
        this.code = code;
        this.type = type;
        this.message = message;
        this.detail = detail;
    }

    public static ConnectResult started(long sessionId, ServerBean server, SessionConfig config) {
        return new ConnectResult(sessionId, server, config, 0, 0, null, null);
    }

    public static ConnectResult actionRequired(long sessionId, ServerBean server, SessionConfig config, int type, @Nullable String message) {
        return new ConnectResult(sessionId, server, config, 0, type, message, null);
    }

    /**
     * Same as failedWithExtra with a null detail.
     */
    public static ConnectResult failed(long sessionId, ServerBean server, SessionConfig config, int reason, @Nullable String message) {
        return new ConnectResult(sessionId, server, config, reason, 0, message, null);
    }

    public static ConnectResult failedWithExtra(long sessionId, ServerBean server, SessionConfig config, int reason,
                                                @Nullable String message, @Nullable String detail) {
        return new ConnectResult(sessionId, server, config, reason, 0, message, detail);
    }

    public static ConnectResult finished(long sessionId, ServerBean server, SessionConfig config, @Nullable String detail) {
        return new ConnectResult(sessionId, server, config, 0, 0, null, detail);
    }

    public static ConnectResult stopped(long sessionId, ServerBean server, SessionConfig config) {
        return new ConnectResult(sessionId, server, config, 0, 0, null, null);
    }

    @NonNull
    @Override
    public String toString() {
        // server, config and detail are left out, which keeps the log line short.
        return "ConnectResult{id=" + sessionId + ", code=" + code + ", type=" + type + ", message=" + message + '}';
    }
}
