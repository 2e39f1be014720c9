package com.galsario.remote.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.JNILib2;

import java.nio.ByteBuffer;

/**
 * One audio stream of a session on the native side. When it receives audio (register), open and
 * close register and unregister the stream with native code; what native code delivers for it
 * (given back through JNILib2's createAudioStream) goes to the output.
 */
public class AudioClientImpl extends AudioClientBase implements AudioClientParams {
    private final JNILib2 jniLib;
    private final long sessionId;
    private final int streamType;
    private final boolean register;

    public AudioClientImpl(@NonNull JNILib2 jniLib, @Nullable AudioClientParams params, long sessionId, int streamType,
                           boolean register) {
        super(params);
        this.jniLib = jniLib;
        this.sessionId = sessionId;
        this.streamType = streamType;
        this.register = register;
    }

    public int getStreamType() {
        return streamType;
    }

    /**
     * Opened before native code is asked for the stream, so the format it sends first is not dropped.
     */
    @Override
    public void open() {
        final boolean opened = isOpened();
        super.open();
        if (!opened && register) {
            jniLib.registerAudioClient(sessionId, streamType);
        }
    }

    @Override
    public void close() {
        if (isOpened() && register) {
            jniLib.unregisterAudioClient(sessionId, streamType);
        }
        super.close();
    }

    @Override
    public void onAudioBuffer(@NonNull AudioBufferInfo info, ByteBuffer buffer) {
        onBuffer(info, buffer);
    }
}
