/*
 * Plays PCM through a native OpenSL ES player reached over JNI, with the native handle kept in
 * nativePlayer. Options passed to onSetRange are only recorded in a map and replayed onto a fresh
 * native player each time doOpen runs, so they take effect at the next open. doOpen creates and
 * configures the player, doWrite feeds buffers to it, and doClose releases it and resets the
 * handle to zero, which the volume path checks to detect that no player exists.
 */
package com.galsario.media.audio;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of using OpenSL ES for playing audio
 */
public class PlayerImplSLES extends AudioPlayer {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    /**
     * Option id to value, kept across closes so each new native player receives the same settings.
     */
    private final SparseIntArray options;
    /**
     * Native player handle; 0 means no player has been created or it was released.
     */
    private long nativePlayer;

    public PlayerImplSLES() {
        options = new SparseIntArray();
    }

    @Override
    protected void doWrite(@NonNull final AudioPacket info, @NonNull final ByteBuffer data) {
        // Packets without bytes are dropped before they reach native code.
        if (info.size <= 0) {
            logger.warn("exit for buffer invalid");
            return;
        }
        // Direct buffers go to native code as they are; heap buffers go as their backing array,
        // with the packet's offset and size selecting the bytes.
        if (data.isDirect()) {
            nativeProcessBuffer(nativePlayer, data, info.offset, info.size, info.timestamp);
        } else {
            nativeProcessArray(nativePlayer, data.array(), info.offset, info.size, info.timestamp);
        }
    }

    @Override
    protected void doOpen(final int sampleRate, final int sampleBits, final int frameSize, final int numChannels) {
        nativePlayer = nativeCreate();
        for (int i = 0; i < options.size(); i++) {
            int option = options.keyAt(i);
            int value = options.get(option);
            nativeSetOption(nativePlayer, option, value);
        }
        nativeOpen(nativePlayer, sampleRate, sampleBits, frameSize, numChannels);
    }

    @Override
    protected void doClose(boolean sync) {
        logger.trace("waitClose:{}", sync);
        // The zero check makes a repeated close do nothing.
        if (nativePlayer != 0) {
            nativeRelease(nativePlayer, sync);
            nativePlayer = 0;
        }
    }

    @Override
    protected void onSetRange(int option, int value) {
        logger.trace("option:{}:{}", option, value);
        options.put(option, value);
    }

    @Override
    protected void onSeek(long time) {
        nativeSyncClock(nativePlayer, time);
    }

    @Override
    protected void doMute(boolean mute) {
        logger.trace("");
    }

    @Override
    protected void onVolumeChanged(final float volume) {
        if (nativePlayer == 0) {
            logger.warn("exit for native player not created");
            return;
        }
        nativeSetVolume(nativePlayer, volume);
    }

    private native long nativeCreate();

    private native void nativeOpen(long target, int sampleRate, int bitsPerSample, int channelCount, int samplePerBuffer);

    private native void nativeRelease(long target, boolean sync);

    private native void nativeProcessArray(long target, byte[] data, int length, int offset, long timestamp);

    private native void nativeProcessBuffer(long target, ByteBuffer data, int length, int offset, long timestamp);

    private native void nativeSyncClock(long target, long timestamp);

    private native void nativeSetOption(long target, int option, int value);

    private native void nativeSetVolume(long target, float volume);

    static {
        // If loading fails the class still initialises, and the first native call then throws
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("media-sles-jni");
        } catch (UnsatisfiedLinkError e) {
            logger.error("Failed to load library.\n", e);
        }
    }
}
