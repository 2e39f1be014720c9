// Stand-in for the native library "media-sles-jni" (OpenSL ES buffer-queue player) behind
// com.galsario.media.audio.PlayerImplSLES. It keeps the opened format and counts the bytes it is
// given, as a player that plays them at once.
package com.galsario.media.audio;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PlayerImplSLES.class)
public class ShadowPlayerImplSLES {
    private static final AtomicLong handles = new AtomicLong();

    private int sampleRate;
    private int channelCount;
    private float volume = 1f;
    private long clockUs;
    private long bytesPlayed;

    @Implementation
    protected long nativeCreate() {
        return handles.incrementAndGet();
    }

    @Implementation
    protected void nativeOpen(long target, int sampleRate, int bitsPerSample, int channelCount, int samplePerBuffer) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        bytesPlayed = 0;
    }

    @Implementation
    protected void nativeRelease(long target, boolean sync) {
        sampleRate = 0;
    }

    @Implementation
    protected void nativeProcessArray(long target, byte[] data, int offset, int size, long timestamp) {
        if (sampleRate > 0 && offset >= 0 && size > 0 && offset + size <= data.length) {
            bytesPlayed += size;
        }
    }

    @Implementation
    protected void nativeProcessBuffer(long target, ByteBuffer data, int offset, int size, long timestamp) {
        if (sampleRate > 0 && offset >= 0 && size > 0 && offset + size <= data.capacity()) {
            bytesPlayed += size;
        }
    }

    @Implementation
    protected void nativeSyncClock(long target, long timestamp) {
        clockUs = timestamp;
    }

    @Implementation
    protected void nativeSetOption(long target, int option, int value) {
    }

    @Implementation
    protected void nativeSetVolume(long target, float volume) {
        this.volume = volume;
    }

    public long getBytesPlayed() {
        return bytesPlayed;
    }
}
