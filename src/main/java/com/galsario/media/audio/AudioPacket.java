/*
 * Immutable record of one packet passed to AudioSink.write: flags, the offset and size of its
 * bytes in the buffer written with it, and a timestamp. Only fromError sets the Throwable, since
 * only the private constructor takes one.
 */
package com.galsario.media.audio;

import androidx.annotation.Nullable;

/**
 * One audio packet: flags (2 codec config, -2 end of stream, -1 error), where its bytes are in
 * the buffer, and its timestamp in microseconds.
 */
public class AudioPacket {
    public static final int FLAG_CODEC_CONFIG = 2;
    public static final int FLAG_END_OF_STREAM = -2;
    public static final int FLAG_ERROR = -1;

    public final int flags;
    public final int offset;
    public final int size;
    public final long timestamp;
    @Nullable
    public final Throwable error;

    public AudioPacket(int flags, int offset, int size, long timestamp) {
        this(flags, offset, size, timestamp, null);
    }

    private AudioPacket(int flags, int offset, int size, long timestamp, @Nullable Throwable error) {
        this.flags = flags;
        this.offset = offset;
        this.size = size;
        this.timestamp = timestamp;
        this.error = error;
    }

    public static AudioPacket fromError(Throwable error) {
        // An error packet has no payload: offset, size and timestamp are 0, and the Throwable
        // travels in the error field, which toString leaves out.
        return new AudioPacket(FLAG_ERROR, 0, 0, 0L, error);
    }

    @Override
    public String toString() {
        return "AudioPacket{flags=" + flags + ", offset=" + offset + ", size=" + size + ", timestamp=" + timestamp + '}';
    }
}
