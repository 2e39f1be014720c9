/*
 * Callback contract through which an audio source reports becoming active or inactive and changes
 * of its volume.
 */
package com.galsario.media.audio;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface AudioSourceListener {
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceRetention {
    }

    int PRIORITY_HIGH = 2;
    int PRIORITY_LOW = 39;

    void onActiveChanged(boolean active);

    void onVolumeChanged(int volume);
}
