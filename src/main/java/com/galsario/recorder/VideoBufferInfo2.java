/*
 * Immutable per-frame metadata for a video buffer: bit flags, the data's offset and size in the
 * buffer, and a presentation time in microseconds.
 */
package com.galsario.recorder;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VideoBufferInfo2 {

    @Override
    public String toString() {
        return "VideoBufferInfo{" +
                "flags=" + flags +
                ", offset=" + offset +
                ", size=" + size +
                ", pts=" + presentationTimeUs +
                '}';
    }

    final public int flags;
    final public int offset;
    final public int size;
    final public long presentationTimeUs;

    public VideoBufferInfo2(@BufferFlags.BufferFlagsDef int flags, int offset, int size, long pts) {
        this.flags = flags;
        this.offset = offset;
        this.size = size;
        this.presentationTimeUs = pts;
    }

    /**
     * True only if every bit of flag is set; for flags 5 (key frame plus end of stream) it gives
     * true for 1 and 5 and false for 2, and FLAG_NONE always matches.
     */
    public boolean hasFlag(@BufferFlags.BufferFlagsDef int flag) {
        return (flags&flag) == flag;
    }

    public interface BufferFlags {
        int FLAG_NONE = 0;
        int FLAG_KEY_FRAME = 1;
        int FLAG_CODEC_CONFIG = 1 << 1;
        int FLAG_END_OF_STREAM = 1 << 2;
        int FLAG_PARTIAL_FRAME = 1 << 3;
        @IntDef(flag = true)
        @Retention(RetentionPolicy.SOURCE)
        @interface BufferFlagsDef {}
    }
}
