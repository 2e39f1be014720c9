/*
 * Base of the service-desk work arguments: backend context, team, first delay and repeat interval,
 * set through a self-typed builder that subclasses extend with their own fields. isPeriodic
 * depends only on the interval. equals compares the context by identity, while hashCode leaves the
 * context out; equal args therefore still share a hash.
 */
package com.galsario.remote.servicedesk.work;

import com.galsario.fulong.FulongContext;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * What a service-desk polling work is started with: backend context, team, first delay, and the
 * interval of the repeats (0: no repeats).
 */
public abstract class WorkArgs {
    public final FulongContext fulongContext;
    public final int teamId;
    private final long initialDelayMillis;
    private final long intervalMillis;

    protected WorkArgs(Builder<?> builder) {
        this.fulongContext = builder.fulongContext;
        this.teamId = builder.teamId;
        this.initialDelayMillis = builder.initialDelayMillis;
        this.intervalMillis = builder.intervalMillis;
    }

    public long getInitialDelayMillis() {
        return initialDelayMillis;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public boolean isPeriodic() {
        return intervalMillis > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used rather than instanceof, so a ServerInfoArgs never equals a
        // SessionInfoArgs with the same values. Subclasses rely on this check before casting.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        WorkArgs that = (WorkArgs) o;
        // The context is compared by reference, so args built with two distinct context objects
        // are unequal.
        return teamId == that.teamId && initialDelayMillis == that.initialDelayMillis
                && intervalMillis == that.intervalMillis && fulongContext == that.fulongContext;
    }

    @Override
    public int hashCode() {
        // fulongContext is omitted; equal args still get equal hashes because they share team and
        // timings.
        return Objects.hash(teamId, initialDelayMillis, intervalMillis);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{team=" + teamId + ", delay=" + initialDelayMillis + ", interval=" + intervalMillis + '}';
    }

    /**
     * The unchecked casts of this to B hold as long as each subclass passes itself as B, as the
     * builders here do.
     */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        private FulongContext fulongContext;
        private int teamId;
        private long initialDelayMillis;
        private long intervalMillis;

        public B fulongContext(FulongContext context) {
            this.fulongContext = context;
            return (B) this;
        }

        public B teamId(int teamId) {
            this.teamId = teamId;
            return (B) this;
        }

        public B initialDelay(long millis) {
            this.initialDelayMillis = millis;
            return (B) this;
        }

        /**
         * Stored in milliseconds, so interval(15, TimeUnit.MINUTES) gives 900000. Left unset it
         * stays 0, which isPeriodic treats as no repeats.
         */
        public B interval(long interval, TimeUnit unit) {
            this.intervalMillis = unit.toMillis(interval);
            return (B) this;
        }
    }
}
