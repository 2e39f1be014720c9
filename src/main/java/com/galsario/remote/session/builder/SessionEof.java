/*
 * Immutable record of why a session ended: a reason code, an SRS error, an optional message, a
 * disconnect code and benchmark data. Instances come either from the builder or from the two
 * shared constants. toHttpStatus maps a reason code to a status number.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.BenchmarkBean;

import java.io.Serializable;

public class SessionEof implements Serializable {
    public static final int FLAGS_EXTENDED = 131092;
    public static final int FLAGS_BASIC = 65538;

    /**
     * Shared instances that carry only a reason, with every other field zero or null. Under
     * toHttpStatus, DEFAULT's reason 0 maps to 400 and CANCELLED's reason 7 maps to 201.
     */
    public static SessionEof DEFAULT = new SessionEof(0);
    public static SessionEof CANCELLED = new SessionEof(7);

    public final int                reason;
    public final int                srsError;
    @Nullable
    public final String             message;
    public final long               disconnectCode;
    public final BenchmarkBean benchmark;

    /**
     * Example: reason 3 gives 202, reason 9 gives 200, and any reason not listed, such as 0 or 15,
     * gives 400.
     */
    public static int toHttpStatus(int reason) {
        switch (reason) {
            case 3:
                return 202;
            case 4:
                return 203;
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return 200;
            case 7:
                return 201;
            default:
                return 400;
        }
    }

    /**
     * Fields left unset stay zero or null in the built instance. build copies the current values,
     * so the builder can be reused.
     */
    public static class SessionEofBuilder {
        private int                reason;
        private int                srsError;
        @Nullable
        private String             message;
        private long                disconnectCode;
        private BenchmarkBean benchmark;

        public SessionEof build() {
            return new SessionEof(this);
        }

        public SessionEofBuilder setBenchmark(BenchmarkBean benchmark) {
            this.benchmark = benchmark;
            return this;
        }

        public SessionEofBuilder setDisconnectCode(long disconnectCode) {
            this.disconnectCode = disconnectCode;
            return this;
        }

        public SessionEofBuilder setSrsError(int srsError) {
            this.srsError = srsError;
            return this;
        }

        public SessionEofBuilder setMessage(@Nullable String message) {
            this.message = message;
            return this;
        }

        public SessionEofBuilder setReason(int reason) {
            this.reason = reason;
            return this;
        }
    }

    /**
     * Compares only the reason code and ignores the SRS error, message and disconnect code. A null
     * argument gives false.
     */
    public boolean isSameReason(@Nullable SessionEof other) {
        if (other == null) {
            return false;
        }
        return this.reason == other.reason;
    }

    /**
     * The benchmark is left out of the text.
     */
    @Override
    public String toString() {
        return "SessionEOF{" +
                "reason=" + reason +
                ", srs_error=" + srsError +
                ", disconnect_code=" + disconnectCode +
                ", message='" + message + '\'' +
                '}';
    }

    private SessionEof(int baseReason) {
        reason = baseReason;
        srsError = 0;
        message = null;
        disconnectCode = 0L;
        benchmark =null;
    }
    private SessionEof(SessionEofBuilder builder) {
        this.reason = builder.reason;
        this.srsError = builder.srsError;
        this.message = builder.message;
        this.disconnectCode = builder.disconnectCode;
        this.benchmark = builder.benchmark;
    }
}
