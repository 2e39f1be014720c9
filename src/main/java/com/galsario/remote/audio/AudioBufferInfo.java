package com.galsario.remote.audio;

/**
 * One packet of a session audio stream; flags 1 marks the close record.
 */
public class AudioBufferInfo {
    public final int flags;
    public final int offset;
    public final int size;
    public final long timestamp;

    public AudioBufferInfo(int flags, int offset, int size, long timestamp) {
        this.flags = flags;
        this.offset = offset;
        this.size = size;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "AudioBufferInfo{flags=" + flags + ", offset=" + offset + ", size=" + size + ", timestamp=" + timestamp + '}';
    }
}
