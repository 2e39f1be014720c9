/*
 * Holds the observable state of a remote session. A few values are fixed by the builder, and the
 * others change only through package-private setters. Each setter stores a value only when it
 * differs from the current one and returns whether it changed, so callers can notify listeners
 * just for real changes. dispatch replays the whole current state to one listener.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectUtils;

import java.io.Serializable;
import java.util.BitSet;

public class SessionState implements Serializable {
    private boolean paused;
    private int quality;
    private boolean muted;
    private boolean locked;
    /**
     * Always false: the constructor sets it, and the builder offers no way to change it.
     */
    private final boolean recording;
    private boolean suspended;
    private final boolean secure;
    private boolean hidden;
    private boolean ready;
    /**
     * Boxed, so null is a valid value.
     */
    private Long timestamp;
    /**
     * Null when the builder was given no flags; dispatch then skips onFlagsChanged.
     */
    @Nullable
    public final BitSet flags;
    public final boolean enabled;

    /**
     * Sets only paused, secure, flags and enabled. Every other field starts at its Java default of
     * false, 0 or null.
     */
    public static class SessionStateBuilder {
        private boolean paused;
        private boolean secure;
        private BitSet flags;
        private boolean enabled;

        public SessionState build() {
            return new SessionState(this);
        }

        public SessionStateBuilder withEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public SessionStateBuilder withFlags(BitSet flags) {
            this.flags = flags;
            return this;
        }

        public SessionStateBuilder withSecure(boolean secure) {
            this.secure = secure;
            return this;
        }

        public SessionStateBuilder withPaused(boolean paused) {
            this.paused = paused;
            return this;
        }
    }

    /**
     * Returns true only on an actual change. For example, calling setPaused(true) twice returns
     * true, then false.
     */
    boolean setPaused(boolean paused) {
        if (this.paused != paused) {
            this.paused = paused;
            return true;
        }
        return false;
    }

    public int getQuality() {
        return quality;
    }

    boolean setQuality(int quality) {

        if (this.quality != quality) {
            this.quality = quality;
            return true;
        }
        return false;
    }


    public interface SessionStateListener {

        void onSuspended();

        void onMutedChanged(boolean muted);

        void onLockedChanged(boolean locked);

        void onHiddenChanged(boolean hidden);

        void onReadyChanged(boolean ready);

        void onFlagsChanged(@NonNull BitSet flags);

        void onPausedChanged(boolean paused);

        void onQualityChanged(int quality);

        void onTimestampChanged(Long timestamp);
    }

    /**
     * Replays the state in a fixed order: timestamp, muted, locked, hidden, ready, suspended (only
     * when true), quality, paused, then flags (only when non-null). A null listener is ignored.
     */
    public void dispatch(SessionStateListener listener) {
        if (listener != null) {
            listener.onTimestampChanged(timestamp);
            listener.onMutedChanged(muted);
            listener.onLockedChanged(locked);
            listener.onHiddenChanged(hidden);
            listener.onReadyChanged(ready);

            if (suspended) {
                listener.onSuspended();
            }

            listener.onQualityChanged(quality);
            listener.onPausedChanged(paused);

            if (flags != null) {
                listener.onFlagsChanged(flags);
            }
        }
    }

    boolean setSuspended(boolean suspended) {
        if (this.suspended != suspended) {
            this.suspended = suspended;
            return true;
        }
        return false;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isReady() {
        return ready;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    boolean setTimestamp(Long timestamp) {
        // Uses ObjectUtils.isEqual rather than !=, because != on two Long objects compares
        // references, not values.
        if (!ObjectUtils.isEqual(this.timestamp, timestamp)) {
            this.timestamp = timestamp;
            return true;
        }
        return false;
    }

    boolean setMuted(boolean muted) {
        if (this.muted != muted) {
            this.muted = muted;
            return true;
        }
        return false;
    }

    boolean setLocked(boolean locked) {
        if (this.locked != locked) {
            this.locked = locked;
            return true;
        }
        return false;
    }

    boolean setHidden(boolean hidden) {
        if (this.hidden != hidden) {
            this.hidden = hidden;
            return true;
        }
        return false;
    }

    boolean setReady(boolean ready) {
        if (this.ready != ready) {
            this.ready = ready;
            return true;
        }
        return false;
    }

    /**
     * The builder's BitSet reference is stored as is.
     */
    private SessionState(SessionStateBuilder builder) {
        this.paused = builder.paused;
        this.secure = builder.secure;
        this.recording = false;
        this.flags = builder.flags;
        this.enabled = builder.enabled;
    }

}
