package com.galsario.recorder;

/**
 * One encoded audio sample; flags bit 1 marks the end of stream, pts is in milliseconds.
 */
public class SampleInfo {
    public final int flags;
    public final int offset;
    public final int size;
    public final long presentationTimeUs;

    public SampleInfo(int flags, int offset, int size, long presentationTimeUs) {
        this.flags = flags;
        this.offset = offset;
        this.size = size;
        this.presentationTimeUs = presentationTimeUs;
    }

    @Override
    public String toString() {
        return "SampleInfo{flags=" + flags + ", offset=" + offset + ", size=" + size + ", pts=" + presentationTimeUs + '}';
    }
}
