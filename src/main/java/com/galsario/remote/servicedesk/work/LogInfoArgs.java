/*
 * Holds the session-log arguments on top of WorkArgs' context, team and timing, built through the
 * shared self-typed builder. equals and hashCode extend the parent's versions with all seven log
 * fields. As a result, two args that differ only in page position (draw or startId) count as
 * different.
 */
package com.galsario.remote.servicedesk.work;

import java.util.Objects;

/**
 * Arguments of the session-log work: which log (type), the time range, and where the last page
 * ended (sessionUid, draw, startId).
 */
public class LogInfoArgs extends WorkArgs {
    public final int sessionId;
    public final int type;
    public final String startLogTime;
    public final String endLogTime;
    public final String sessionUid;
    public final long draw;
    public final long startId;

    private LogInfoArgs(Builder builder) {
        super(builder);
        this.sessionId = builder.sessionId;
        this.type = builder.type;
        this.startLogTime = builder.startLogTime;
        this.endLogTime = builder.endLogTime;
        this.sessionUid = builder.sessionUid;
        this.draw = builder.draw;
        this.startId = builder.startId;
    }

    @Override
    public boolean equals(Object o) {
        // super.equals has already rejected null and any other class, so the cast below cannot
        // fail.
        if (!super.equals(o)) {
            return false;
        }
        LogInfoArgs that = (LogInfoArgs) o;
        // Strings are compared with Objects.equals, so null time bounds or a null uid on both
        // sides match.
        return sessionId == that.sessionId && type == that.type && draw == that.draw && startId == that.startId
                && Objects.equals(startLogTime, that.startLogTime) && Objects.equals(endLogTime, that.endLogTime)
                && Objects.equals(sessionUid, that.sessionUid);
    }

    @Override
    public int hashCode() {
        // Mixes the parent hash with every field that equals compares, keeping equal args on equal
        // hashes.
        return Objects.hash(super.hashCode(), sessionId, type, startLogTime, endLogTime, sessionUid, draw, startId);
    }

    /**
     * Passing Builder as the type argument makes the inherited setters such as teamId return this
     * subclass, so log setters can follow them in one chain.
     */
    public static class Builder extends WorkArgs.Builder<Builder> {
        private int sessionId;
        private int type;
        private String startLogTime;
        private String endLogTime;
        private String sessionUid;
        private long draw;
        private long startId;

        public Builder sessionId(int sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder startLogTime(String time) {
            this.startLogTime = time;
            return this;
        }

        public Builder endLogTime(String time) {
            this.endLogTime = time;
            return this;
        }

        public Builder sessionUid(String sessionUid) {
            this.sessionUid = sessionUid;
            return this;
        }

        public Builder draw(long draw) {
            this.draw = draw;
            return this;
        }

        public Builder startId(long startId) {
            this.startId = startId;
            return this;
        }

        public LogInfoArgs build() {
            return new LogInfoArgs(this);
        }
    }
}
