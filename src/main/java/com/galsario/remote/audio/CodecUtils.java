/*
 * Converts the stream's codec numbers and packet records into the media library's types.
 */
package com.galsario.remote.audio;

import androidx.annotation.NonNull;

import com.galsario.media.audio.AudioPacket;
import com.galsario.media.audio.AudioSink;

public final class CodecUtils {
    private CodecUtils() {
    }

    @NonNull
    public static AudioSink.Codec toCodecType(int codec) {
        switch (codec) {
            case 1:
                return AudioSink.Codec.OPUS;
            case 3:
                return AudioSink.Codec.AAC;
            // Every code except 1 and 3, including 0 and unlisted values such as 2, maps to PCM.
            default:
                return AudioSink.Codec.PCM;
        }
    }

    @NonNull
    public static AudioPacket toPacket(@NonNull AudioBufferInfo info) {
        return new AudioPacket(info.flags, info.offset, info.size, info.timestamp);
    }
}
