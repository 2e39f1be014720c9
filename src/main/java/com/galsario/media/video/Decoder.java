/*
 * Base class for a video decoder that reads frames from a FrameSource and hands results to a
 * DecoderCallback, with subclasses doing the decoding through protected helpers. Callers set an
 * input, an output and optionally a surface, then call open with BUFFER or SURFACE mode, which
 * opens the input unless suppressed. close closes the input and forgets the format. Subclasses
 * pull data with readBuffer and readFormat and push results through updateFormat, deliverOutput,
 * notifyReady and notifyError. Two separate locks mean that reading input never waits on an output
 * callback in progress.
 */
package com.galsario.media.video;

import android.view.Surface;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
public class Decoder {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    /**
     * Video Flag - None
     */
    public static int FLAG_NONE = 0;

    // Each flag is a single bit, so several can be combined in VideoBufferInfo.flags and tested
    // with hasFlag.
    public static int FLAG_BIT_1 = 1;

    public static int FLAG_CODEC_CONFIG = 2;

    /**
     * Video Flag - invalid buffer
     */
    public static int FLAG_INVALID = 4;

    /**
     * Video Flag - video format changed
     */
    public static int FLAG_FORMAT_CHANGED = 8;

    // Empty array used only as a monitor, held while the input reference is replaced or copied.
    private final byte[] inputLock = new byte[0];
    private FrameSource input;

    // Monitor for output and format. Callbacks to output run while it is held.
    private final byte[] outputLock = new byte[0];
    private DecoderCallback output;

    private Surface surface;

    // Last valid format seen. updateFormat creates it and then changes it in place, and close sets
    // it back to null.
    private VideoFormat format;

    public enum Mode {
        UNDEFINED,
        BUFFER,
        SURFACE
    }

    // UNDEFINED means closed. open moves to BUFFER or SURFACE, and close moves back.
    private Mode mode = Mode.UNDEFINED;

    private ErrorListener errorListener;

    /**
     * when set, open() does not open the input
     */
    private boolean suppressed;

    @Keep()
    public static class VideoFormat {
        /**
         * -1 marks a value not known yet. isValid checks only width and height, so rotate may stay
         * -1 in a valid format.
         */
        public int width = -1;

        public int height = -1;

        public int rotate = -1;

        public int codec = 0;

        public VideoFormat() {
        }

        public VideoFormat(int width, int height, int rotate) {
            this.width = width;
            this.height = height;
            this.rotate = rotate;
        }

        public VideoFormat(int width, int height, int rotate, int codec) {
            this.width = width;
            this.height = height;
            this.rotate = rotate;
            this.codec = codec;
        }

        /**
         * Null-safe equality: true for the same reference, including two nulls, otherwise
         * delegates to a.equals(b).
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

            if (width != format.width) return false;

            if (height != format.height) return false;

            if (rotate != format.rotate) return false;

            return codec == format.codec;
        }

        @Override
        public int hashCode() {
            // Combines the same four fields that equals compares, so equal formats get equal
            // hashes.
            int result = width;
            result = 31 * result + height;
            result = 31 * result + rotate;
            result = 31 * result + codec;
            return result;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append('<').append(Integer.toHexString(hashCode()));
            sb.append(" width:").append(width);
            sb.append(" height:").append(height);
            sb.append(" rotate:").append(rotate);
            sb.append(" codec:").append(codec);
            sb.append('>');
            return sb.toString();
        }
    }

    /**
     * decoder buffer structure
     */
    @Keep()
    public static class VideoBufferInfo {
        public int flags;

        public int offset;

        public int size;

        public long pts;

        public VideoBufferInfo() {
        }

        /**
         * True only when every bit of flag is set. For example, flags 6 (CODEC_CONFIG plus
         * INVALID) passes hasFlag(4) but fails hasFlag(8). hasFlag(FLAG_NONE) is always true.
         */
        public boolean hasFlag(int flag) {
            return (flags & flag) == flag;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append('<').append(Integer.toHexString(hashCode()));
            sb.append(" flags:").append(flags);
            sb.append(" offset:").append(offset);
            sb.append(" size:").append(size);
            sb.append(" pts:").append(pts);
            sb.append('>');
            return sb.toString();
        }

        public VideoBufferInfo(int flags, int offset, int size, long pts) {
            this.flags = flags;
            this.offset = offset;
            this.size = size;
            this.pts = pts;
        }
    }

    public interface Codes {
        int CODE_A = 0;
        int CODE_B = 1;
        int CODE_C = 2;
        int CODE_D = 3;

        @Retention(RetentionPolicy.SOURCE)
        @interface CodesTag {
        }
    }

    /**
     * callback ErrorListener interface
     */
    public interface ErrorListener {
        int CODE_A = 0;
        int CODE_B = 1;
        int CODE_C = 2;
        int CODE_D = 3;
        int CODE_E = 4;

        @Retention(RetentionPolicy.SOURCE)
        @interface ListenerTag {
        }

        void onError(int code, int error, String text);
    }

    /**
     * Empty Constructor.
     */
    protected Decoder() {
    }

    // Returns whether the mode actually changed, and logs only on a change.
    private boolean updateMode(Mode update) {
        if (mode != update) {
            mode = update;
            logger.trace("Decoder mode --> {}", mode);
            return true;
        }
        return false;
    }

    protected final Surface getSurface() {
        return this.surface;
    }

    protected final Mode getMode() {
        return this.mode;
    }

    // Copies the input reference under the lock, then reads outside it, so a slow read does not
    // block setInput. Returns null when no input is set, or when the read throws
    // IllegalStateException, which is logged and not rethrown.
    protected final VideoBufferInfo readBuffer(ByteBuffer buffer) {
        FrameSource input;
        synchronized (inputLock) {
            input = this.input;
        }
        if (input != null) {
            try {
                return input.readFrame(buffer);
            } catch (IllegalStateException ex) {
                logger.warn("IllegalStateException:\n", ex);
            }
        }
        return null;
    }

    // Same copy-then-call pattern as readBuffer. Null means either no input or a failed read.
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

    // The callback runs while outputLock is held, so setOutput and updateFormat wait until it
    // returns.
    protected final void deliverOutput(VideoBufferInfo info, ByteBuffer buffer) {
        synchronized (outputLock) {
            if (output != null) {
                output.onFrameDecoded(this, info, buffer);
            } else {
                logger.warn("DecoderOutput not assigned");
            }
        }
    }

    protected final void updateFormat(VideoFormat update) throws IllegalStateException {
        // A null format, or one with width or height still -1, is ignored and nobody is notified.
        if (update == null || !update.isValid()) {
            return;
        }

        synchronized (outputLock) {
            if (format == null) {
                // Stores a copy, so later changes the caller makes to update do not reach the
                // stored format.
                format = new VideoFormat(
                        update.width,
                        update.height,
                        update.rotate,
                        update.codec);
            } else if (!format.equals(update)) {
                // Changed in place, so a VideoFormat obtained earlier from getFormat shows the new
                // values.
                format.width = update.width;
                format.height = update.height;
                format.rotate = update.rotate;
                format.codec = update.codec;
            } else {
                // An identical format returns without a callback, so the output hears about each
                // distinct format once.
                return;
            }

            if (output != null) {
                // The callback receives the caller's object, not the stored copy.
                output.onFormatChanged(this, update);
            } else {
                logger.warn("DecoderOutput not assigned");
            }
        }
    }

    protected void notifyReady() {
        synchronized (outputLock) {
            if (output != null) {
                output.onDecoderStarted(this);
            } else {
                logger.warn("DecoderOutput not assigned");
            }
        }
    }

    /**
     * Post an error-notify
     *
     * @param type  Notify type
     * @param error error core
     * @param text  error message
     */
    protected void notifyError(@ErrorListener.ListenerTag int type, int error, String text) {
        // Runs without any lock, and the error is dropped when no listener is set.
        if (errorListener != null) {
            errorListener.onError(type, error, text);
        }
    }

    public final Decoder setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
        return this;
    }

    public final Decoder setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
        return this;
    }

    @CallSuper
    public final Decoder setInput(FrameSource input) {
        synchronized (inputLock) {
            this.input = input;
            return this;
        }
    }

    public final VideoFormat getFormat() {
        return format;
    }

    public final FrameSource getInput() {
        return input;
    }

    @CallSuper
    public final Decoder setOutput(@Nullable DecoderCallback output) {
        synchronized (outputLock) {
            this.output = output;
            // Replays the current valid format to the new output at once, so an output attached
            // after the format arrived still gets onFormatChanged.
            if (format != null && format.isValid()) {
                if (this.output != null) {
                    this.output.onFormatChanged(this, format);
                }
            }
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public Decoder self() {
        return this;
    }

    @CallSuper
    public synchronized Decoder setSurface(@Nullable Surface s) {
        logger.info("surface:{}", s);
        // Only stores the surface. Subclasses read it through getSurface.
        this.surface = s;
        return this;
    }

    public final boolean isSuppressed() {
        return suppressed;
    }

    @CallSuper
    public synchronized Decoder open(Mode mode) {
        logger.trace("mode:{}", mode);
        // Null and UNDEFINED are rejected with IllegalArgumentException before any state changes.
        if (mode == null || Mode.UNDEFINED == mode) {
            throw new IllegalArgumentException("Illegal Mode");
        }
        // Any change of mode, including a switch between BUFFER and SURFACE, opens the input
        // again. Calling with the current mode does nothing.
        if (this.mode != mode) {
            if (!isSuppressed()) {
                final FrameSource input;
                synchronized (inputLock) {
                    input = this.input;
                }
                if (input != null) {
                    input.open();
                } else {
                    // Thrown before updateMode, so the mode is left as it was and open can be
                    // retried once an input is set.
                    throw new IllegalStateException("Illegal DecoderInput");
                }
            }
            updateMode(mode);
        } else {
            logger.trace("already opened");
        }
        return this;
    }

    @CallSuper
    public synchronized Decoder close() {
        logger.trace("");
        final Mode closed = Mode.UNDEFINED;
        // Closing while already UNDEFINED does nothing and does not touch the input.
        if (closed == mode) {
            logger.trace("Already closed");
            return this;
        }

        final FrameSource input;
        synchronized (inputLock) {
            input = this.input;
        }
        if (input != null) {
            input.close();
        }

        synchronized (outputLock) {
            // Clearing the format makes the first valid updateFormat after reopening take the
            // creation branch and notify the output again.
            format = null;
        }

        updateMode(Mode.UNDEFINED);
        return this;
    }

}
