/*
 * Turns AudioManager focus request results and focus change codes into short names for log lines.
 */
package com.galsario.remote.audio;

import android.media.AudioManager;

public final class AudioFocusUtils {
    private AudioFocusUtils() {
    }

    public static String describeResult(int result) {
        switch (result) {
            case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                return "GRANTED";
            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                return "FAILED";
            case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                return "DELAYED";
            default:
                // Any other code, for example 7, gives "UNKNOWN(7)", so an unlisted value still
                // prints its number.
                return "UNKNOWN(" + result + ")";
        }
    }

    public static String changeName(int change) {
        switch (change) {
            case AudioManager.AUDIOFOCUS_GAIN:
                return "GAIN";
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                return "GAIN_TRANSIENT";
            case AudioManager.AUDIOFOCUS_LOSS:
                return "LOSS";
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                return "LOSS_TRANSIENT";
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                return "LOSS_TRANSIENT_CAN_DUCK";
            // Gain codes other than GAIN and GAIN_TRANSIENT, such as
            // AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE, also land here as UNKNOWN with their number.
            default:
                return "UNKNOWN(" + change + ")";
        }
    }
}
