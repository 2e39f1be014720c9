/*
 * Describes a pulled video stream shared by several readers, each of which calls register, reads
 * the format and frames under a key, and then calls unregister. NativeDecoderHandle wraps one
 * bridge and forwards every call to it unchanged. It adds open, close, readFormat and readBuffer
 * as other names for register, unregister, getFormat and read. The handle is itself a
 * NativeVideoBridge, so it can stand wherever a bridge is expected.
 */
package com.galsario.remote.video.input;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;

import java.nio.ByteBuffer;

/**
 * A pulled session video stream. Each reader registers itself and then reads the format and the
 * frames under its own key.
 */
public interface NativeVideoBridge {
    @Nullable
    VideoFormat getFormat(@NonNull NativeVideoBridge input);

    @Nullable
    VideoBufferInfo getBufferInfo(@NonNull NativeVideoBridge input);

    void register(@NonNull NativeVideoBridge input);

    /**
     * Reads into the caller's buffer under the given key; the result may be null, so callers must
     * check it before use.
     */
    @Nullable
    VideoBufferInfo read(@NonNull NativeVideoBridge input, @NonNull ByteBuffer buffer);

    void unregister(@NonNull NativeVideoBridge input);

    /**
     * One reader's handle on a bridge; the handle itself is the key it reads under.
     */
    class NativeDecoderHandle implements NativeVideoBridge {
        private final NativeVideoBridge bridge;

        public NativeDecoderHandle(NativeVideoBridge bridge) {
            this.bridge = bridge;
        }

        public NativeVideoBridge getBridge() {
            return bridge;
        }

        /**
         * Goes through this handle's own register override to the wrapped bridge, so open and
         * register on a handle do the same thing.
         */
        public void open(@NonNull NativeVideoBridge input) {
            register(input);
        }

        public void close(@NonNull NativeVideoBridge input) {
            unregister(input);
        }

        @Nullable
        public VideoFormat readFormat(@NonNull NativeVideoBridge input) {
            return getFormat(input);
        }

        @Nullable
        public VideoBufferInfo readBuffer(@NonNull NativeVideoBridge input, @NonNull ByteBuffer buffer) {
            return read(input, buffer);
        }

        @Nullable
        @Override
        public VideoFormat getFormat(@NonNull NativeVideoBridge input) {
            return bridge.getFormat(input);
        }

        @Nullable
        @Override
        public VideoBufferInfo getBufferInfo(@NonNull NativeVideoBridge input) {
            return bridge.getBufferInfo(input);
        }

        @Override
        public void register(@NonNull NativeVideoBridge input) {
            bridge.register(input);
        }

        @Nullable
        @Override
        public VideoBufferInfo read(@NonNull NativeVideoBridge input, @NonNull ByteBuffer buffer) {
            return bridge.read(input, buffer);
        }

        @Override
        public void unregister(@NonNull NativeVideoBridge input) {
            bridge.unregister(input);
        }
    }
}
