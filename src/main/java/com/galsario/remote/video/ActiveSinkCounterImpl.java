package com.galsario.remote.video;

import androidx.annotation.Nullable;

/**
 * A stream is active while it has sinks, or while the session asked all streams to resume.
 */
public class ActiveSinkCounterImpl implements ActiveSinkCounter {
    @Nullable
    private final BufferPolicy policy;
    private volatile int count;

    public ActiveSinkCounterImpl(@Nullable BufferPolicy policy) {
        this.policy = policy;
    }

    @Override
    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public boolean hasActiveSinks() {
        return count > 0 || (policy != null && policy.isResumeRequested());
    }
}
