/*
 * Drives a native FFmpeg decoder through JNI and holds one native handle from construction until
 * finalization. Outside passthrough mode, start launches a worker thread that reads a format,
 * opens the native decoder, and sizes a direct buffer by the capacity the open returns. The worker
 * then runs each buffer it reads through native processing into onDecoded, closes the decoder when
 * the buffer is invalid or the format changes, and loops. In passthrough mode, onFormat opens the
 * decoder and onBuffer decodes synchronously under the object lock. setSurface attaches surfaces
 * to the native handle or detaches them from it.
 */
package com.galsario.video;

import android.annotation.SuppressLint;
import android.view.Surface;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DecoderImplFFmpeg extends Decoder implements ControllableDecoder {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Video");

    static {
        // A load failure is logged and not rethrown, so the class still loads, but any later
        // native call then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("video-jni");
        } catch (UnsatisfiedLinkError | SecurityException | NullPointerException e) {
            LOG.error("DecoderImplFFmpeg, Failed to load native libvideo library\n", e);
        }
    }

    /**
     * Each protected wrapper only forwards to its native method, which gives subclasses a seam to
     * replace the native call.
     */
    @VisibleForTesting
    protected void attachSurface(long handle, Surface surface, int pixel_format) {
        nativeAttachSurface(handle,surface,pixel_format);
    }

    @VisibleForTesting
    protected void closeDecoder(long handle) {
        nativeClose (handle);
    }

    @VisibleForTesting
    protected long createHandle () {
        return nativeCreate ();
    }

    @VisibleForTesting
    protected void detachSurface(long handle, Surface surface) {
        nativeDetachSurface(handle,surface);
    }

    /**
     * The returned value is the byte capacity for input buffers, and every caller treats a value
     * of zero or less as a failed open.
     */
    @VisibleForTesting
    protected int openDecoder(long handle, int width, int height, int mode, int height_factor, int codec) {
        return nativeOpen (handle, width, height, mode, height_factor, codec);
    }

    private native void nativeAttachSurface (long handle, Surface surface, int pixel_format);
    private native void nativeClose (long handle);
    private native long nativeCreate ();
    private native void nativeDetachSurface(long handle, Surface surface);
    private native int nativeOpen (long handle, int width, int height, int mode, int height_factor, int codec);
    private native ByteBuffer nativeProcess (long handle, VideoBufferInfo info, VideoFormat format, ByteBuffer buffer);
    private native void nativeRelease (long handle);

    /**
     * Returns the decoded frame or null. Callers pass a fresh copy of the format and call
     * onFormatChanged with it afterwards only if it reports valid.
     */
    @VisibleForTesting
    protected ByteBuffer processBuffer(long handle, VideoBufferInfo info, VideoFormat format, ByteBuffer buffer) {
        return nativeProcess(handle, info, format, buffer);
    }

    @VisibleForTesting
    protected void releaseDecoder(long handle) {
        nativeRelease (handle);
    }

    /**
     * Zero means no native decoder. Every native call is guarded by a nonzero check, and finalize
     * sets it back to zero after releasing.
     */
    private volatile long nativeHandle;
    /**
     * Passed as the height_factor argument of openDecoder and read at each open, so a change takes
     * effect only on the next open.
     */
    private int bufferType = 0;

    /**
     * The outer loop handles one format per pass and the inner loop handles the buffers of that
     * format. Interruption or a null format ends the thread.
     */
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            LOG.info("+ start polling raw data for FFmpeg");
            while (!Thread.currentThread().isInterrupted()) {
                VideoFormat format = readFormat();
                if (format == null) {
                    LOG.warn("exit for format invalid");
                    break;
                }

                final int cap;
                LOG.debug("DecoderImplFFmpeg, width:{} height:{} rotate:{}",
                    format.width, format.height, format.rotate
                );

                // With no native handle, cap stays 0 and takes the error exit below.
                if (nativeHandle != 0) {
                    cap = openDecoder(
                        nativeHandle,
                        format.width, format.height,
                        getMode().ordinal(), bufferType,
                        format.codec
                            );
                }
                else {
                    cap = 0;
                }
                // A failed open reports the error and ends the whole thread, not just this format.
                if (cap <= 0) {
                    LOG.warn("exit for decoder open failed, invalid capacity:{}", cap);
                    notifyError(2, 1, null);
                    break;
                }
                // Allocated once per opened format with the capacity the native side reported.
                // readBuffer fills it again on every pass.
                ByteBuffer _buffer = ByteBuffer.allocateDirect(cap);
                while (!Thread.currentThread().isInterrupted()) {
                    VideoBufferInfo info = readBuffer(_buffer);
                    // This ends only the inner loop, so the decoder is closed below and the outer
                    // loop asks for a format again.
                    if (info == null || (info.flags & FLAG_BUFFER_INVALID) > 0) {
                        LOG.warn("exit for buffer invalid");
                        break;
                    }

                    // This breaks out so the decoder is closed and reopened with the format the
                    // next readFormat returns.
                    if ((info.flags & FLAG_FORMAT_CHANGED) > 0) {
                        LOG.warn("video format changed");
                        break;
                    }

                    VideoFormat videoFormat = new VideoFormat(
                        format.width, format.height, format.rotate, format.codec
                );
                    ByteBuffer frame = null;
                    if (nativeHandle != 0) {
                        frame = processBuffer(nativeHandle, info, videoFormat, _buffer);
                    }
                    if (videoFormat.isValid()) {
                        onFormatChanged(videoFormat);
                    }
                    if (frame != null) {
                        onDecoded(info, frame);
                    }
                }
                // Pairs with the openDecoder above, so each format's decoder is closed before the
                // next one is opened.
                if (nativeHandle != 0) {
                    closeDecoder(nativeHandle);
                }
            }
            // Runs however the loop ended, including by interruption from stop.
            onOutputEnd();
            LOG.info("-");
        }
    };

    /**
     * Set by onFormat and read by onBuffer. It is cleared by stop, release and a failed open, and
     * a null value makes onBuffer drop its input.
     */
    private volatile VideoFormat currentFormat = null;
    private Thread workerThread;
    /**
     * Tells onFormat whether a native decoder is open and must be closed before it reopens.
     */
    private volatile boolean opened;
    /**
     * When true, onBuffer and onFormat drop their input.
     */
    private volatile boolean released;

    public DecoderImplFFmpeg() {
        LOG.trace("");
        // A zero handle here leaves every guarded native call skipped.
        nativeHandle = createHandle();
    }

    @Override
    public synchronized DecoderImplFFmpeg stop () {
        super.stop();
        LOG.trace("+");
        released = true;
        currentFormat = null;
        // The worker closes its own native decoder as it leaves its loop, so interrupting and
        // joining it is enough here.
        if (!isPassthrough()) {
            // The do/while(false) only lets the catch block leave with break.
            do {
                try {
                    if (workerThread != null) {
                        workerThread.interrupt();
                        workerThread.join();
                        workerThread = null;
                    }
                    opened = false;
                } catch (InterruptedException e) {
                    LOG.warn("Failed to join worker", e);
                    workerThread.interrupt();
                    Thread.currentThread().interrupt();
                    break;
                }
            } while (false);
        }
        else {
            // Passthrough mode has no worker, so the decoder opened by onFormat is closed
            // directly.
            if (nativeHandle != 0) {
                closeDecoder(nativeHandle);
            }
            opened = false;
        }
        LOG.trace("-");
        return this;
    }

    public DecoderImplFFmpeg setBufferType(int value) {
        bufferType = value;
        return this;
    }

    @Override
    public synchronized DecoderImplFFmpeg start (Mode mode) {
        super.start(mode);
        LOG.trace("mode:{}", mode);
        released = false;

        // Applies only when no buffer type was set explicitly. For example, BUFFER mode with the
        // default 0 opens with 4.
        if (bufferType == 0 && Mode.BUFFER == mode) {
            bufferType = 4;
        }
        if (!isPassthrough()) {
            // A start while the worker is still running does not spawn a second thread.
            if (workerThread == null) {
                workerThread = new Thread(pollTask);
                workerThread.setName("Codec");
                workerThread.start();
            }
            opened = true;
        }
        return this;
    }

    @Override
    public DecoderImplFFmpeg release() {
        LOG.trace("");
        released = true;
        currentFormat = null;
        return this;
    }


    /**
     * The base setSurface is still reached through setSurfaceWithFormat, with pixel format 0.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public Decoder setSurface (@Nullable Surface surface) {
        return setSurfaceWithFormat (surface, 0);
    }

    @VisibleForTesting
    public synchronized Decoder setSurfaceWithFormat(@Nullable Surface surface, int pixel_format) {
        LOG.trace("surface:{} format:{}", surface, pixel_format);
        if (nativeHandle != 0) {
            if (surface != null) {
                attachSurface(nativeHandle, surface, pixel_format);
            } else {
                // getSurface is read before super.setSurface replaces it, so the surface that was
                // attached is the one detached.
                detachSurface(nativeHandle, getSurface());
            }
        }
        return super.setSurface(surface);
    }

    @Override
    public void onBuffer(@Nullable VideoBufferInfo info, ByteBuffer buffer) {
        // The volatile field is read once so that a concurrent stop or release cannot clear it
        // partway through this call.
        final VideoFormat fmt = currentFormat;
        if (fmt == null) {
            LOG.warn("DecoderImplFFmpeg, missing the video format");
            return;
        }

        if (info == null || (info.flags & FLAG_BUFFER_INVALID) > 0) {
            LOG.warn("DecoderImplFFmpeg, exit for buffer invalid");
            return;
        }

        // Such buffers are dropped, and the new format is expected to arrive through onFormat.
        if ((info.flags & FLAG_FORMAT_CHANGED) > 0) {
            LOG.warn("DecoderImplFFmpeg, video format changed");
            return;
        }

        if (buffer == null) {
            LOG.warn("DecoderImplFFmpeg, empty the video buffer");
            return;
        }

        // Serializes decoding with stop, start and setSurfaceWithFormat. released is checked again
        // inside the lock because it may have changed since entry.
        synchronized (this) {
            if (nativeHandle != 0 && !released) {
                VideoFormat videoFormat = new VideoFormat(
                    fmt.width, fmt.height, fmt.rotate, fmt.codec
                );
                ByteBuffer frame = processBuffer(nativeHandle, info, videoFormat, buffer);
                if (videoFormat.isValid()) {
                    onFormatChanged(videoFormat);
                }
                if (frame != null) {
                    onDecoded(info, frame);
                }
            }
            else {
                LOG.warn("DecoderImplFFmpeg, decoder closed/released, drop buffer");
            }
        }
    }

    @Override
    public void onFormat(@Nullable VideoFormat format) {
        LOG.trace("");
        if (format == null) {
            return;
        }
        // Unlike onBuffer, this check and the reopen below run without the object lock.
        if (nativeHandle != 0 && !released) {
            do {
                if (opened) {
                    // Skip reopening when the incoming format equals the current one
                    if (VideoFormat.equals(format, currentFormat)) {
                        LOG.warn("DecoderImplFFmpeg, Skip the same video format");
                        break;
                    } else {
                        LOG.info("DecoderImplFFmpeg, Due to format changed, close the last decoder and reconfigure");
                    }
                    // The native decoder is closed before being reopened with the new dimensions
                    // and codec.
                    closeDecoder(nativeHandle);
                    opened = false;
                }
                // Set before openDecoder, and cleared again if the open fails.
                currentFormat = format;
                LOG.debug("DecoderImplFFmpeg, onFormat:width:{} height:{} rotate:{}, mode:{}",
                    format.width, format.height, format.rotate, getMode()
                );
                int cap = openDecoder(
                    nativeHandle, format.width, format.height, getMode().ordinal(), bufferType,
                    format.codec
                        );
                // On failure, currentFormat is cleared so that onBuffer drops buffers until a
                // later format opens successfully.
                if (cap <= 0) {
                    LOG.warn("DecoderImplFFmpeg, exit for decoder open failed, invalid capacity:{}", cap);
                    currentFormat = null;
                    notifyError(2, 1, null);
                    break;
                }
                opened = true;
                return;
            } while (false);
        }
        else {
            LOG.warn("DecoderImplFFmpeg, onFormat after close/release, drop");
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (nativeHandle != 0) {
                LOG.trace("finalize, releaseDecoder");
                releaseDecoder(nativeHandle);
                nativeHandle = 0;
            }
        } catch (Throwable t) {
            LOG.warn("finalize releaseDecoder failed", t);
        }
        finally {
            super.finalize();
        }
    }
}
