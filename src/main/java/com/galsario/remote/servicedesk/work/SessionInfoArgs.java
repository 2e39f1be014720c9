/*
 * Adds the session id to WorkArgs for the session-detail work, and includes it in equals and
 * hashCode so args for different sessions stay distinct.
 */
package com.galsario.remote.servicedesk.work;

/**
 * Arguments of the support-session detail work.
 */
public class SessionInfoArgs extends WorkArgs {
    public final int sessionId;

    private SessionInfoArgs(Builder builder) {
        super(builder);
        this.sessionId = builder.sessionId;
    }

    @Override
    public boolean equals(Object o) {
        // super.equals rules out null and other classes first, which makes the cast safe to reach.
        return super.equals(o) && sessionId == ((SessionInfoArgs) o).sessionId;
    }

    @Override
    public int hashCode() {
        // Same mix as the parent-plus-field pattern: a parent hash of 10 and session 3 give 313.
        return 31 * super.hashCode() + sessionId;
    }

    public static class Builder extends WorkArgs.Builder<Builder> {
        private int sessionId;

        public Builder sessionId(int sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public SessionInfoArgs build() {
            return new SessionInfoArgs(this);
        }
    }
}
