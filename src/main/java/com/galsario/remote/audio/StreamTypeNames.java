/*
 * Gives a stream type its log name, so an unknown type such as 5 becomes "Stream5".
 */
package com.galsario.remote.audio;

final class StreamTypeNames {
    private StreamTypeNames() {
    }

    static String nameOf(int streamType) {
        switch (streamType) {
            case AudioSettings.STREAM_PLAYBACK:
                return "Playback";
            case AudioSettings.STREAM_VOICE:
                return "Voice";
            default:
                return "Stream" + streamType;
        }
    }
}
