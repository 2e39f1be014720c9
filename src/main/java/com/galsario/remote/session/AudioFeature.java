package com.galsario.remote.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.utils.ObjectUtils;

/**
 * Session audio as the desktop view model keeps it: the quality (format) being applied and the
 * mute/limit state reported for the stream.
 */
public interface AudioFeature {

    /** Applies audio changes to the session; 0 (quality) or true (mute) means accepted. */
    interface AudioController {
        int applyQuality(@NonNull AudioFormat format, @Nullable Integer pcmRatePlayback);

        boolean applyMute(boolean mute);
    }

    /**
     * The requested format, the one active before it (option), the mute flag, and whether the
     * request is still loading or ended with a nonzero result.
     */
    class AudioQualityState {
        @Nullable
        public final AudioFormat format;
        @Nullable
        public final AudioFormat option;
        public final boolean muted;
        private boolean loading;
        private int result;

        private AudioQualityState(@Nullable AudioFormat format, @Nullable AudioFormat option, boolean muted, boolean loading, int result) {
            this.format = format;
            this.option = option;
            this.muted = muted;
            this.loading = loading;
            this.result = result;
        }

        public static AudioQualityState loading(@NonNull AudioFormat format, @Nullable AudioFormat option, boolean muted) {
            return new AudioQualityState(format, option, muted, true, 0);
        }

        public static AudioQualityState withResult(@NonNull AudioFormat format, @Nullable AudioFormat option, int result, boolean muted) {
            return new AudioQualityState(format, option, muted, false, result);
        }

        public static AudioQualityState withFormat(@Nullable AudioFormat option, @NonNull AudioFormat format, boolean muted) {
            return new AudioQualityState(format, option, muted, false, 0);
        }

        public boolean isLoading() {
            return loading;
        }

        public int getResult() {
            return result;
        }

        /** Ends a pending request in place with result. */
        public void reset(int result) {
            this.loading = false;
            this.result = result;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AudioQualityState that = (AudioQualityState) o;
            return muted == that.muted && loading == that.loading && result == that.result
                    && ObjectUtils.isEqual(format, that.format) && ObjectUtils.isEqual(option, that.option);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(format, option, muted, loading, result);
        }
    }

    /**
     * Local mute, the remote side's mute command and the server's level/rate limits. Each apply
     * returns whether the value changed.
     */
    class AudioMuteState {
        private boolean muted;
        private boolean remoteMuted;
        @Nullable
        private Integer maxLevel;
        @Nullable
        private Integer maxRate;

        public boolean isMuted() {
            return muted;
        }

        public boolean isRemoteMuted() {
            return remoteMuted;
        }

        @Nullable
        public Integer getMaxLevel() {
            return maxLevel;
        }

        @Nullable
        public Integer getMaxRate() {
            return maxRate;
        }

        public boolean applyMuted(boolean muted) {
            if (this.muted == muted) {
                return false;
            }
            this.muted = muted;
            return true;
        }

        public boolean applyCommand(@Nullable Boolean remoteMuted) {
            final boolean value = remoteMuted != null && remoteMuted;
            if (this.remoteMuted == value) {
                return false;
            }
            this.remoteMuted = value;
            return true;
        }

        public boolean applyMaxLevel(@Nullable Integer maxLevel) {
            if (ObjectUtils.isEqual(this.maxLevel, maxLevel)) {
                return false;
            }
            this.maxLevel = maxLevel;
            return true;
        }

        public boolean applyMaxRate(@Nullable Integer maxRate) {
            if (ObjectUtils.isEqual(this.maxRate, maxRate)) {
                return false;
            }
            this.maxRate = maxRate;
            return true;
        }
    }
}
