/*
 * Adds the session id to WorkArgs for the computer-info work. Equality and hash include it, so
 * args for two sessions with the same team and timing differ.
 */
package com.galsario.remote.servicedesk.work;

/**
 * Arguments of the session's computer info work.
 */
public class ServerInfoArgs extends WorkArgs {
    public final int sessionId;

    private ServerInfoArgs(Builder builder) {
        super(builder);
        this.sessionId = builder.sessionId;
    }

    @Override
    public boolean equals(Object o) {
        // The cast is reached only after super.equals has confirmed a non-null object of this
        // exact class.
        return super.equals(o) && sessionId == ((ServerInfoArgs) o).sessionId;
    }

    @Override
    public int hashCode() {
        // Mixes the parent hash with the id; for example, a parent hash of 7 and session 5 give
        // 31*7+5 = 222.
        return 31 * super.hashCode() + sessionId;
    }

    public static class Builder extends WorkArgs.Builder<Builder> {
        private int sessionId;

        public Builder sessionId(int sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public ServerInfoArgs build() {
            return new ServerInfoArgs(this);
        }
    }
}
