/*
 * Work arguments built only through the nested Builder, which adds nothing to WorkArgs.Builder
 * beyond its build method.
 */
package com.galsario.remote.servicedesk.work;

/**
 * Arguments of the channel-list work.
 */
public class ChannelListArgs extends WorkArgs {
    private ChannelListArgs(Builder builder) {
        super(builder);
    }

    public static class Builder extends WorkArgs.Builder<Builder> {
        public ChannelListArgs build() {
            return new ChannelListArgs(this);
        }
    }
}
