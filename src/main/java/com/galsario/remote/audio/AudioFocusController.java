package com.galsario.remote.audio;

import android.media.AudioManager;

import androidx.annotation.Nullable;

/**
 * Holds audio focus for one stream between acquire and release.
 */
public interface AudioFocusController {

    interface AudioFocusRequestFactory {
        @Nullable
        AudioFocusController create(AudioSettings.FocusMode.FocusConfig config, @Nullable String tag);
    }

    void setFocusListener(AudioManager.OnAudioFocusChangeListener listener);

    int acquire();

    void release();
}
