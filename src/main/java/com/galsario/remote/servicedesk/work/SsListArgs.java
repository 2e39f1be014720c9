/*
 * Adds the channel id to WorkArgs for the per-channel session list. A null channel id is accepted,
 * and two nulls compare equal.
 */
package com.galsario.remote.servicedesk.work;

import java.util.Objects;

/**
 * Arguments of the support-session list work of one channel.
 */
public class SsListArgs extends WorkArgs {
    public final String channelId;

    private SsListArgs(Builder builder) {
        super(builder);
        this.channelId = builder.channelId;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals handles a null channelId on either side, and the cast runs only after
        // super.equals has matched the class.
        return super.equals(o) && Objects.equals(channelId, ((SsListArgs) o).channelId);
    }

    @Override
    public int hashCode() {
        // Hashes the parent hash together with the channel id, so equal args keep equal hashes
        // even when the id is null.
        return Objects.hash(super.hashCode(), channelId);
    }

    public static class Builder extends WorkArgs.Builder<Builder> {
        private String channelId;

        public Builder channelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public SsListArgs build() {
            return new SsListArgs(this);
        }
    }
}
