package com.galsario.remote.video;

import androidx.annotation.Keep;

/**
 * One encoded frame of a session video stream. flags: 1 key frame, 2 codec config, 4 end of
 * stream.
 */
@Keep
public class VideoBufferInfo {
    public final int flags;
    public final int offset;
    public final int size;
    public final long pts;

    public VideoBufferInfo(int flags, int offset, int size, long pts) {
        this.flags = flags;
        this.offset = offset;
        this.size = size;
        this.pts = pts;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }

    @Override
    public String toString() {
        return "VideoBufferInfo{flags=" + flags + ", offset=" + offset + ", size=" + size + ", pts=" + pts + '}';
    }
}
