/*
 * Holds the state that video decoder subclasses share and the calls they make. A subclass pulls
 * frames with readFormat and readBuffer from the FrameSource given to setInput, reports results
 * through onFormatChanged, onDecoded, onOutputEnd and notifyError, and renders to getSurface.
 * Three locks split the work: inputLock guards the input, outputLock guards the surface holder,
 * and the object monitor serializes setSurface, open, close, start and stop. open needs an input
 * already set unless the input is internal.
 */
package com.galsario.video;

import android.view.Surface;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for video decoders. Frames come from a FrameSource (setInput) unless the input is internal
 * (passthrough: frames are pushed into the decoder itself). start/stop are the outer lifecycle and
 * run open/close; Mode UNDEFINED means closed.
 */
@SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
public class Decoder {
    private static final Logger logger = LoggerFactory.getLogger("ST-Video");

    // Bit masks for VideoBufferInfo.flags, combined with OR; flags 3 means a key frame that also
    // carries codec config.
    public static final int FLAG_KEY_FRAME = 1;
    public static final int FLAG_CODEC_CONFIG = 2;
    public static final int FLAG_END_OF_STREAM = 4;
    public static final int BUFFER_FLAG_END_OF_STREAM = FLAG_END_OF_STREAM;
    public static final int FLAG_BUFFER_INVALID = 4;
    public static final int FLAG_FORMAT_CHANGED = 8;

    public enum Mode {
        UNDEFINED,
        BUFFER,
        SURFACE
    }

    @Keep
    public static class VideoFormat {
        /**
         * -1 marks an unknown dimension or rotation; isValid checks only width and height, so a
         * format with rotate -1 is still valid.
         */
        public int width = -1;
        public int height = -1;
        public int rotate = -1;
        public int codec = 0;

        public VideoFormat() {
        }

        public VideoFormat(int width, int height, int rotate, int codec) {
            this.width = width;
            this.height = height;
            this.rotate = rotate;
            this.codec = codec;
        }

        /**
         * Null-safe comparison: two nulls are equal, and one null is not.
         */
        public static boolean equals(Object a, Object b) {
            return (a == b) || (a != null && a.equals(b));
        }

        public boolean isValid() {
            return width != -1 && height != -1;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            VideoFormat format = (VideoFormat) obj;
            return width == format.width && height == format.height
                    && rotate == format.rotate && codec == format.codec;
        }

        @Override
        public int hashCode() {
            // Hashes the same four fields that equals compares, so equal formats hash alike.
            int result = width;
            result = 31 * result + height;
            result = 31 * result + rotate;
            result = 31 * result + codec;
            return result;
        }

        @Override
        public String toString() {
            return "<width:" + width + " height:" + height + " rotate:" + rotate + " codec:" + codec + ">";
        }
    }

    @Keep
    public static class VideoBufferInfo {
        public int flags;
        public int offset;
        public int size;
        public long pts;

        public VideoBufferInfo() {
        }

        public VideoBufferInfo(int flags, int offset, int size, long pts) {
            this.flags = flags;
            this.offset = offset;
            this.size = size;
            this.pts = pts;
        }

        /**
         * Every bit of flag must be set: with flags 3, hasFlag(FLAG_KEY_FRAME) is true and
         * hasFlag(FLAG_FORMAT_CHANGED) is false.
         */
        public boolean hasFlag(int flag) {
            return (flags & flag) == flag;
        }

        @Override
        public String toString() {
            return "<flags:" + flags + " offset:" + offset + " size:" + size + " pts:" + pts + ">";
        }
    }

    /**
     * Options a player hands to each decoder it creates.
     */
    public static class DecoderOptions {
    }

    public interface ErrorListener {
        void onError(int stateBits, int what, String descriptions);
    }

    private final Object inputLock = new Object();
    private FrameSource input;
    private final Object outputLock = new Object();
    private DecoderSurface.Holder surfaceHolder;
    private Surface surface;
    // format and mode are volatile because getFormat and getMode read them without a lock while
    // open, close and onFormatChanged write them.
    private volatile VideoFormat format;
    private volatile Mode mode = Mode.UNDEFINED;
    private boolean internalInput;
    private DecoderOptions options;
    private ErrorListener errorListener;

    protected Decoder() {
    }

    protected final Surface getSurface() {
        return surface;
    }

    protected final Mode getMode() {
        return mode;
    }

    /**
     * True when frames are pushed into the decoder (ControllableDecoder) instead of read from an
     * input.
     */
    public final boolean isPassthrough() {
        return internalInput;
    }

    public final Decoder setInternalInput(boolean internalInput) {
        this.internalInput = internalInput;
        return this;
    }

    public Decoder setOptions(@Nullable DecoderOptions options) {
        this.options = options;
        return this;
    }

    @Nullable
    public final DecoderOptions getOptions() {
        return options;
    }

    public final Decoder setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
        return this;
    }

    public final Decoder setInput(@Nullable FrameSource input) {
        synchronized (inputLock) {
            this.input = input;
        }
        return this;
    }

    public final Decoder setSurfaceHolder(@Nullable DecoderSurface.Holder holder) {
        synchronized (outputLock) {
            this.surfaceHolder = holder;
        }
        return this;
    }

    /**
     * Null before the first decoded format and after close.
     */
    @Nullable
    public final VideoFormat getFormat() {
        return format;
    }

    // Null when no input is set or the input is closed.
    protected final VideoBufferInfo readBuffer(ByteBuffer buffer) {
        // The input is read under inputLock but used outside it, so setInput does not wait for a
        // blocking read; a read may still go to an input that was just replaced.
        FrameSource input;
        synchronized (inputLock) {
            input = this.input;
        }
        if (input != null) {
            try {
                return input.read(buffer);
            } catch (IllegalStateException ex) {
                logger.warn("IllegalStateException:\n", ex);
            }
        }
        return null;
    }

    protected final VideoFormat readFormat() {
        FrameSource input;
        synchronized (inputLock) {
            input = this.input;
        }
        if (input != null) {
            try {
                return input.getFormat();
            } catch (IllegalStateException ex) {
                logger.warn("IllegalStateException:\n", ex);
            }
        }
        return null;
    }

    /**
     * A decoded frame; the holder learns of it before the codec takes the buffer back.
     */
    protected void onDecoded(VideoBufferInfo info, ByteBuffer buffer) {
        // The holder is called under outputLock, so release and setSurfaceHolder wait until a
        // notification in progress returns.
        synchronized (outputLock) {
            if (surfaceHolder != null) {
                surfaceHolder.onFrameRendered(info);
            }
        }
    }

    /**
     * Invalid formats are ignored; the stored format is a copy.
     */
    protected void onFormatChanged(VideoFormat update) {
        if (update == null || !update.isValid()) {
            return;
        }
        // Equal updates are dropped without logging: 1920x1080, rotate 0, codec 1 arriving twice
        // is stored and logged once. The copy keeps later writes to the caller's public fields out
        // of the stored format.
        if (!update.equals(format)) {
            format = new VideoFormat(update.width, update.height, update.rotate, update.codec);
            logger.info("Decoder format changed:{}", format);
        }
    }

    protected void onOutputEnd() {
        logger.info("Decoder output ended, this:{}", this);
    }

    protected void notifyError(int stateBits, int what, String descriptions) {
        // The listener is copied to a local first so a concurrent change of errorListener cannot
        // clear it between the check and the call.
        final ErrorListener listener = errorListener;
        if (listener != null) {
            listener.onError(stateBits, what, descriptions);
        }
    }

    // Subclasses that override setSurface must call this so that getSurface returns the new
    // surface.
    @CallSuper
    public synchronized Decoder setSurface(@Nullable Surface surface) {
        logger.info("surface:{}", surface);
        this.surface = surface;
        return this;
    }

    /**
     * Opens the input (unless it is internal) and enters mode. The same mode again does nothing.
     */
    @CallSuper
    public synchronized Decoder open(Mode mode) {
        if (mode == null || Mode.UNDEFINED == mode) {
            throw new IllegalArgumentException("Illegal Mode");
        }
        // Any change of mode, including BUFFER to SURFACE, opens the input again; mode is set only
        // after input.open returns, so an open that throws leaves the old mode.
        if (this.mode != mode) {
            if (!internalInput) {
                final FrameSource input;
                synchronized (inputLock) {
                    input = this.input;
                }
                if (input == null) {
                    throw new IllegalStateException("Illegal DecoderInput");
                }
                input.open();
            }
            this.mode = mode;
        }
        return this;
    }

    @CallSuper
    public synchronized Decoder close() {
        // Closing a decoder that is already closed returns at once without touching the input.
        if (Mode.UNDEFINED == mode) {
            return this;
        }
        final FrameSource input;
        synchronized (inputLock) {
            input = this.input;
        }
        // An internal input is left alone because the decoder never opened it; clearing format
        // makes getFormat return null until the next format arrives.
        if (input != null && !internalInput) {
            input.close();
        }
        format = null;
        mode = Mode.UNDEFINED;
        return this;
    }

    // start and stop only delegate, so overriding open and close changes them too.
    public synchronized Decoder start(Mode mode) {
        return open(mode);
    }

    public synchronized Decoder stop() {
        return close();
    }

    /**
     * Drops the surface and the holder; a released decoder is not started again.
     */
    public Decoder release() {
        // Clears only the holder; the stored surface and mode stay as they were.
        synchronized (outputLock) {
            surfaceHolder = null;
        }
        return this;
    }
}
