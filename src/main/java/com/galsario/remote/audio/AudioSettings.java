package com.galsario.remote.audio;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class AudioSettings {
    public static final int STREAM_PLAYBACK = 1;
    public static final int STREAM_VOICE = 2;

    private AudioSettings() {
    }

    @IntDef({STREAM_PLAYBACK, STREAM_VOICE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StreamTypeDef {
    }

    /**
     * Audio focus for one stream: the AudioManager stream type, the focus hint to request, and
     * whether the stream is enabled.
     */
    public static class FocusMode {
        public final int streamType;
        public final int focusHint;
        public final boolean enabled;

        public FocusMode(int streamType, int focusHint, boolean enabled) {
            this.streamType = streamType;
            this.focusHint = focusHint;
            this.enabled = enabled;
        }

        /**
         * Asked for the mode each time focus is requested.
         */
        public interface FocusConfig {
            FocusMode getFocusMode();
        }
    }
}
