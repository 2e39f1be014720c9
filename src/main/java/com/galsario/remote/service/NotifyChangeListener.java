/*
 * Callback contract through which a NotifyRecorder reports session-list and voice-state changes.
 * It also carries int notification-state constants, grouped under an IntDef so lint can check them
 * at compile time.
 */
package com.galsario.remote.service;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface NotifyChangeListener {
    @IntDef({
            STATE_IDLE,
            STATE_SESSIONS,
            STATE_VOICE,
            STATE_ACTIVE
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface StateDef {
    }

    int STATE_IDLE = 0;
    int STATE_SESSIONS = 1;
    int STATE_VOICE = 2;

    int STATE_ACTIVE = 3;

    void onSessionListChanged(@NonNull NotifyRecorder recorder);

    void onVoiceStateChanged(@NonNull NotifyRecorder recorder);
}
