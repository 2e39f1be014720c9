/*
 * Decodes a video stream with an Android MediaCodec in asynchronous mode on a dedicated
 * HandlerThread. open starts that thread and posts configureCodec, which reads the stream format,
 * creates a codec from the factory and tries candidate MediaFormats until one configures and
 * starts. The AsyncCallback then fills input buffers through readBuffer and hands decoded buffers
 * to deliverOutput, dropping frames when a maximum frame rate is set. It also reports size changes
 * through updateFormat. A format-change flag on the input restarts configuration on the same
 * thread, and close stops the codec, quits the thread and joins it.
 */
package com.galsario.media.video;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Range;
import android.view.Surface;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(21)
public class MediaCodecDecoder extends Decoder {
    private static final boolean DEBUG = false;

    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    /**
     * Current codec. It is replaced or cleared only while holding this object's lock, in
     * configureCodec and close. It is null before the first configuration, after a failed one and
     * after close.
     */
    private MediaCodec codec;
    /**
     * Format returned by the last successful readFormat. onOutputFormatChanged copies its rotate
     * and codec into every format it reports.
     */
    private VideoFormat videoFormat;

    /**
     * Source of new codecs. configureCodec calls it once at the start and again for each retry
     * after a candidate format failed.
     */
    private CodecCreator codecFactory;

    /**
     * Runs configureCodec and, from API 23, the codec callbacks. open creates it only when null,
     * and close clears it after the join.
     */
    private HandlerThread codecThread;
    private Handler codecHandler;

    /**
     * Set by the first notifyError of a session so that later errors are swallowed. open resets it
     * when it starts a new thread.
     */
    private boolean errorReported = false;

    private long frameIntervalNs; // rate limit the output, 0 value for no limited
    /**
     * System.nanoTime of the last frame rendered under the rate limit. It starts at 0 and changes
     * only while frameIntervalNs is positive.
     */
    private long lastDrawTimeNs;

    /**
     * One callback is reused across codecs, and configureCodec resets its counters before each
     * attempt.
     */
    private final AsyncCallback asyncCallback = new AsyncCallback();

    /**
     * Assigned after each successful start. onOutputFormatChanged reads it as the reference frame
     * size.
     */
    private MediaFormat inputFormat;

    public MediaCodecDecoder() {
        LOG.trace("{}", hashCode());
        // configureCodec reads the factory when it runs, so setCodecFactory can replace this
        // default before open.
        setCodecFactory(CodecCreator.AVC_DECODER);
    }

    @WorkerThread
    private void configureCodec() {
        LOG.debug("+");
        // close interrupts the codec thread, so a configuration still queued after close returns
        // here without touching the codec.
        boolean interrupted = Thread.currentThread().isInterrupted();
        if (interrupted) {
            LOG.warn("-, already in close");
            return;
        }

        // readFormat runs outside the lock. A null result ends configuration without creating a
        // codec or reporting an error.
        VideoFormat newVideoFormat = readFormat();
        if (newVideoFormat == null) {
            LOG.warn("-, CodecInput break main loop, due to read format failed");
            return;
        }

        synchronized (this) {
            // Checked again under the lock, because close may have interrupted the thread while
            // readFormat ran. close sets the interrupt while holding this same lock, so once past
            // this check close cannot release the codec until configuration finishes.
            if (Thread.currentThread().isInterrupted()) {
                LOG.warn("-, already in close");
                return;
            }
            // A previous codec exists when the stream format changed, and it is released before a
            // new one is built. A failed stop is only logged, so release still runs.
            if (codec != null) {
                try {
                    codec.stop();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        codec.setCallback(null);
                    }
                } catch (final IllegalStateException e) {
                    LOG.warn("CodecInput MediaCodec stop exception:\n", e);
                }
                codec.release();
            }

            codec = null;

            videoFormat = newVideoFormat;

            LOG.info("CodecInput read video format:{}", videoFormat);
            final String mimeType;
            try {
                // mimeType becomes the first non-empty supported type of the created codec, or
                // null when the codec lists no types.
                codec = codecFactory.createCodec();
                String[] types = codec.getCodecInfo().getSupportedTypes();
                LOG.debug("supportedTypes.length={}", types.length);
                String validType = null;
                for (String type : types) {
                    LOG.debug(" - <{}>", type);
                    if (TextUtils.isEmpty(validType)) {
                        validType = type;
                    }
                }
                mimeType = validType;
            } catch (IOException | IllegalArgumentException | NullPointerException e) {
                LOG.error("CodecInput break main loop, failed to create codec\n", e);
                notifyError(1, 1, e.toString());
                return;
            } catch (Exception e) {
                LOG.error("CodecInput break main loop, failed to create codec, unknown exception:\n", e);
                notifyError(1, 1, e.toString());
                return;
            }

            try {
                LOG.debug("CodecInput Choose codec:{}", codec.getName());
            } catch (Exception e) {
                LOG.error("CodecInput MediaCodec getname error\n", e);
            }

            // This block only builds log text. Any Throwable in it is logged and configuration
            // continues.
            try {
                MediaCodecInfo codecInfo = codec.getCodecInfo();

                MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(mimeType);

                MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();


                MediaCodecInfo.CodecProfileLevel[] profileLevels = codecCapabilities.profileLevels;

                Integer supportedWidthSpan = videoCapabilities.getSupportedWidths().getUpper();
                Integer supportedHeightsSpan = videoCapabilities.getSupportedHeightsFor(supportedWidthSpan).getUpper();

                LOG.debug(
                        "Codec capabilities 720P@{} 1080P@{} 4K@{} MAX {}x{}@{}",
                        videoCapabilities.getSupportedFrameRatesFor(1280, 720).getUpper().intValue(),
                        videoCapabilities.getSupportedFrameRatesFor(1920, 1080).getUpper().intValue(),
                        videoCapabilities.getSupportedFrameRatesFor(3840, 2160).getUpper().intValue(),
                        supportedWidthSpan,
                        supportedHeightsSpan,
                        videoCapabilities.getSupportedFrameRatesFor(supportedWidthSpan, supportedHeightsSpan).getUpper().intValue()
                );

                Range<Integer> frameRates = videoCapabilities.getSupportedFrameRates();
                StringBuilder sb = new StringBuilder();
                sb
                        .append(" name=<").append(codecInfo.getName()).append(">")
                        .append(" width=<").append(videoCapabilities.getSupportedWidths()).append(">")
                        .append(" heights=<").append(videoCapabilities.getSupportedHeights()).append(">")
                        .append(" frameRates=<").append("[").append(frameRates.getLower()).append(", ").append(frameRates.getUpper()).append(">")
                        .append(" alignment=<").append(videoCapabilities.getWidthAlignment()).append("x").append(videoCapabilities.getHeightAlignment()).append(">")
                        .append(" bitrate=<").append(videoCapabilities.getBitrateRange()).append(">")
                ;
                if (profileLevels != null && profileLevels.length != 0) {
                    int profile_level = 0;
                    sb.append(" profileLevels=<");
                    for (MediaCodecInfo.CodecProfileLevel profileLevel : profileLevels) {
                        sb.append("[profile=").append(profileLevel.profile).append(" level=").append(profileLevel.level).append("] ");
                        switch (profileLevel.profile) {
                            case 1:
                                profile_level = Math.max(profile_level, profileLevel.level);
                                break;
                        }
                    }
                    sb.append(">");
                }

                LOG.debug("Codec info {}", sb);
            } catch (Throwable e) {
                LOG.warn("Failed to get codec capability\n", e);
            }

            // Candidate formats for the stream's width and height. A null pop means they are
            // exhausted and ends the retry loop.
            final FormatQueue formatQueue = MediaFormatFactory.create(
                    mimeType,
                    videoFormat.width,
                    videoFormat.height
            );

            final int sdkInt = Build.VERSION.SDK_INT;

            formatQueue.setInteger("push-blank-buffers-on-shutdown", 1);

            // MediaFormat.KEY_LOW_LATENCY exists only from API 30, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                formatQueue.setInteger(MediaFormat.KEY_LOW_LATENCY, 1);
            }

            // Try each candidate format until the codec configures and starts
            Exception configureException = null;
            boolean configured = false;
            while (!configured) {
                MediaFormat format = formatQueue.pop();
                if (format != null) {
                    try {
                        // The codec is null here after a failed attempt released it, so each retry
                        // starts from a fresh instance. If creating it fails, the loop ends and
                        // that exception becomes the reported cause.
                        if (codec == null) {
                            try {
                                codec = codecFactory.createCodec();
                            } catch (IOException | IllegalArgumentException | NullPointerException e) {
                                configureException = e;
                                LOG.error("CodecInput break main loop, failed to re-create codec\n", e);
                                break;
                            } catch (Exception e) {
                                configureException = e;
                                LOG.error("CodecInput break main loop, failed to re-create codec, unknown exception:\n", e);
                                break;
                            }
                        }
                        // MediaCodec requires the callback to be installed before configure for
                        // asynchronous mode. The overload that takes a handler exists only from
                        // API 23, and there it routes the callbacks to the codec thread.
                        if (sdkInt >= Build.VERSION_CODES.M) {
                            asyncCallback.reset();
                            codec.setCallback(asyncCallback, codecHandler);
                        } else {
                            asyncCallback.reset();
                            codec.setCallback(asyncCallback);
                        }
                        // With a null surface the codec decodes into ByteBuffers only.
                        codec.configure(format, getSurface(), null, 0);
                        LOG.debug("CodecInput Configure format:{}", format);
                        codec.start();
                        // Only the input format is kept. onOutputFormatChanged reads it
                        // through getInputFormat as the reported frame size.
                        inputFormat = codec.getOutputFormat();
                        inputFormat = codec.getInputFormat();
                        configureException = null;
                        configured = true;
                    } catch (Exception e) {
                        LOG.error("CodecInput Failed to configure fmt:{} and start the codec\n", format, e);
                        try {
                            // stop may throw if the codec never started, but release still runs.
                            codec.stop();
                        } catch (final IllegalStateException e1) {
                            LOG.warn("CodecInput MediaCodec stop exception:\n", e1);
                        }
                        codec.release();
                        codec = null;
                        configureException = e;
                    }
                } else {
                    break;
                }
            }
            // An error is raised only after every candidate failed. notifyError forwards at most
            // one error per open.
            if (!configured) {
                notifyError(
                        1,
                        1,
                        (configureException != null) ? configureException.toString() : null
                );
            }
        }

        LOG.debug("-");
    }

    /**
     * Receives the codec's asynchronous events. inCount, outCount and configChk only limit trace
     * logging.
     */
    private class AsyncCallback extends MediaCodec.Callback {
        private int inCount = 0;
        private int outCount = 0;
        /**
         * Becomes true at the first output buffer, after which input buffers are no longer
         * counted.
         */
        private boolean configChk = false;

        /**
         * Called before each configure attempt so that the logging counters start over for the new
         * codec.
         */
        public void reset() {
            inCount = 0;
            outCount = 0;
            configChk = false;
        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            // The codec is not stopped here, and only an error is reported.
            LOG.warn("CodecException:\n", e);
            notifyError(1, 1, e.toString());
        }

        @WorkerThread
        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            try {
                // readBuffer fills the codec's input buffer and returns its layout. A null result,
                // or a set FLAG_INVALID bit, falls through to the end-of-stream path below.
                ByteBuffer buffer = codec.getInputBuffer(index);
                VideoBufferInfo info = readBuffer(buffer);
                if (!configChk) {
                    inCount++;
                    LOG.trace("count[{}], index:{}, info:{}", inCount, index, info);
                }

                if (info != null && (info.flags & FLAG_INVALID) <= 0) {
                    if ((info.flags & FLAG_FORMAT_CHANGED) > 0) {
                        LOG.info("CodecInput video stream format changed");
                        // The buffer is queued empty as end of stream and the codec is stopped.
                        // configureCodec is then posted rather than called, so it runs on the
                        // codec thread after this callback returns and builds a codec for the new
                        // format.
                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

                        try {
                            codec.stop();
                        } catch (Exception ex) {
                            LOG.warn("Stop mediaCodec due to input format changed exception:\n", ex);
                        }
                        getHandler(MediaCodecDecoder.this).post(() -> MediaCodecDecoder.this.configureCodec());
                        return;
                    } else {
                        // pts is scaled by 1000, e.g. 40 becomes 40000 µs. Of the input flags,
                        // only FLAG_CODEC_CONFIG is forwarded, as BUFFER_FLAG_CODEC_CONFIG.
                        codec.queueInputBuffer(
                            index,
                            info.offset,
                            info.size,
                            info.pts * 1000, // microseconds
                            (info.flags & FLAG_CODEC_CONFIG) > 0 ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0
                        );
                        return;
                    }
                }

                // With no data, end of stream is queued and the codec is stopped with its callback
                // removed. Releasing the codec is left to close or to the next configuration.
                LOG.info("CodecInput Buffer empty and quit");
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

                try {
                    codec.stop();
                    codec.setCallback(null);
                } catch (Exception e) {
                    LOG.warn("Stop mediaCodec due to input EOF exception:\n", e);
                }
            } catch (IllegalStateException e) {
                LOG.warn("IllegalStateException:\n", e);
            } catch (Exception e) {
                LOG.warn("Exception:\n", e);
            }
        }

        @WorkerThread
        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            try {
                final ByteBuffer buffer = codec.getOutputBuffer(index);
                codec.getOutputFormat(index);

                // Example: after setMaxFrameRate(30) the interval is 33,333,333 ns. A frame
                // arriving 20 ms after the last drawn one is dropped and lastDrawTimeNs keeps its
                // value, while one arriving 40 ms after is drawn and becomes the new reference.
                final long nowNs = System.nanoTime();
                // Captured before any update, so the trace log shows the previous draw time.
                final long lastNs = lastDrawTimeNs;
                final boolean drawFrame;
                if (frameIntervalNs > 0) {
                    if ((nowNs - getLastDrawTimeNs(MediaCodecDecoder.this)) < frameIntervalNs) {
                        drawFrame = false;
                    } else {
                        drawFrame = true;
                        lastDrawTimeNs = nowNs;
                    }
                } else {
                    drawFrame = true;
                }

                if (!configChk) {
                    configChk = true;
                }
                // outCount is checked before it is incremented, so trace lines are written for the
                // first six output buffers of each codec.
                if (outCount <= 5) {
                    outCount++;
                    LOG.trace(
                        "count:[{}] index:{}, 0x{} {} flags:{} offset:{} size:{} pts:{} uptime:{}ns, last:{}ns",
                        outCount,
                        index,
                        Integer.toHexString(codec.hashCode()),
                        drawFrame ? "DRAW" : "DROP",
                        info.flags,
                        info.offset,
                        info.size,
                        info.presentationTimeUs,
                        nowNs,
                        lastNs
                    );
                }

                // End-of-stream buffers are returned unrendered and never reach deliverOutput.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                    LOG.info("CodecOutput EOS received, exit output loop");
                    codec.releaseOutputBuffer(index, false);
                    return;
                }

                // deliverOutput must run before releaseOutputBuffer, because the ByteBuffer
                // belongs to the codec again after the release. When drawFrame is false, the
                // buffer is returned without being rendered to the surface.
                deliverOutput(new VideoBufferInfo(
                        info.flags,
                        info.offset,
                        info.size,
                        info.presentationTimeUs
                ), buffer);

                codec.releaseOutputBuffer(index, drawFrame);
            } catch (IllegalStateException e) {
                LOG.warn("IllegalStateException:\n", e);
            } catch (Exception e) {
                LOG.warn("Exception:\n", e);
            }
        }

        /**
         * Reports the size from the input format, with rotate and codec taken from the current
         * videoFormat. The cropped output size is only compared and logged. The codec is read from
         * the callback argument.
         */
        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            LOG.trace("format:{}", format);
            try {
                MediaFormat inputFmt = getInputFormat(MediaCodecDecoder.this);
                Point in = getFrameSize(inputFmt);
                LOG.trace("INFO_OUTPUT_FORMAT_CHANGED, input fmt:{}, crop size:{}", inputFmt, in);
                MediaFormat outputFmt = codec.getOutputFormat();
                Point out = getCroppedSize(outputFmt);
                LOG.trace("INFO_OUTPUT_FORMAT_CHANGED, output fmt:{}, crop size:{}", outputFmt, out);
                // Example: an input of 1920x1088 against a cropped output of 1920x1080 logs wRatio
                // 1.0 and hRatio about 1.0074. The input size is still the one reported.
                if (!out.equals(in)) {
                    float widthRatio = (float) in.x / (float) out.x;
                    float heightRatio = (float) in.y / (float) out.y;
                    LOG.warn("INFO_OUTPUT_FORMAT_CHANGED, input size:{}, output size:{}, wRatio:{}, hRatio:{}", in, out, widthRatio, heightRatio);
                }

                VideoFormat videoFmt = new VideoFormat(
                    in.x,
                    in.y,
                    getVideoFormat(MediaCodecDecoder.this).rotate,
                    getVideoFormat(MediaCodecDecoder.this).codec
                );
                updateFormat(videoFmt);
            } catch (IllegalStateException e) {
                LOG.warn("CodecOutput Failed to get output format\n", e);
            }
        }
    }

    @NonNull
    private static Point readCroppedSize(@NonNull final MediaFormat format) {
        // Crop edges are inclusive, so left 0 and right 1919 give a width of 1920. If either edge
        // of a pair is missing, the full width or height is used.
        int w = format.getInteger(MediaFormat.KEY_WIDTH);
        int h = format.getInteger(MediaFormat.KEY_HEIGHT);
        int crop_w = format.containsKey(MediaFormat.KEY_CROP_LEFT) && format.containsKey(MediaFormat.KEY_CROP_RIGHT) ?
                (format.getInteger(MediaFormat.KEY_CROP_RIGHT) + 1 - format.getInteger(MediaFormat.KEY_CROP_LEFT)) :
                w;
        int crop_h = format.containsKey(MediaFormat.KEY_CROP_TOP) && format.containsKey(MediaFormat.KEY_CROP_BOTTOM) ?
                (format.getInteger(MediaFormat.KEY_CROP_BOTTOM) + 1 - format.getInteger(MediaFormat.KEY_CROP_TOP)) :
                h;
        return new Point(crop_w, crop_h);
    }

    static Point getCroppedSize(@NonNull final MediaFormat format) {
        return readCroppedSize(format);
    }

    @NonNull
    private static Point readFrameSize(@NonNull final MediaFormat format) {
        // Raw width and height, with no cropping applied.
        int w = format.getInteger(MediaFormat.KEY_WIDTH);
        int h = format.getInteger(MediaFormat.KEY_HEIGHT);
        return new Point(w,h);
    }

    static Point getFrameSize(@NonNull final MediaFormat format) {
        return readFrameSize(format);
    }

    @Override
    @CallSuper
    public MediaCodecDecoder close() {
        LOG.trace("+");

        final HandlerThread thread;
        synchronized (this) {
            super.close();

            // quit ends the looper without running queued messages such as a posted
            // configureCodec. The interrupt makes a configureCodec that is already running stop at
            // its next interrupt check.
            if (codecThread != null) {
                codecThread.quit();
                codecThread.interrupt();
            }

            if (codec != null) {
                try {
                    codec.stop();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        codec.setCallback(null);
                    }
                } catch (IllegalStateException e) {
                    LOG.warn("CodecInput MediaCodec stop exception:\n", e);
                }
                codec.release();
            }

            codec = null;

            // When close runs on the codec thread itself, the field is cleared so that the thread
            // never tries to join itself.
            if (codecThread == Thread.currentThread()) {
                codecThread = null;
            }
            thread = codecThread;
        }

        // Nothing to join, either because no thread was started or because close ran on it.
        if (thread == null) {
            LOG.info("DecoderImplMediaCodecAsync closed, thread already halt");
            return this;
        }

        LOG.info("DecoderImplMediaCodecAsync close work thread+");

        // The join happens outside the lock. configureCodec on that thread takes the same lock and
        // could otherwise never finish.
        try {
            thread.join();
            synchronized (this) {
                // Cleared only if open has not meanwhile installed a different thread.
                if (codecThread == thread) {
                    codecThread = null;
                }
            }
        } catch (InterruptedException e) {
            LOG.warn("Failed to join input thread\n", e);
            // Restores the interrupt status for the caller.
            Thread.currentThread().interrupt();
        }

        LOG.info("DecoderImplMediaCodecAsync close work thread-");
        LOG.trace("-");

        return this;
    }

    @Override
    @CallSuper
    public synchronized MediaCodecDecoder open(Mode mode) {
        super.open(mode);

        LOG.info("DecoderImplMediaCodecAsync open+, mode:{}", mode);

        // In SURFACE mode without a surface no thread is started. setSurface calls open again once
        // a surface arrives.
        if (Mode.SURFACE.equals(mode)) {
            if (getSurface() == null) {
                LOG.warn("DecoderImplMediaCodecAsync open-, No surface");
                return this;
            }
        }

        // While a thread exists, a repeated open only re-runs super.open. errorReported is reset
        // only together with a new thread.
        if (codecThread == null) {
            errorReported = false;
            codecThread = new HandlerThread("Codec");
            codecThread.start();

            codecHandler = new Handler(codecThread.getLooper());
            codecHandler.post(this::configureCodec);
        }

        LOG.info("DecoderImplMediaCodecAsync open-");
        return this;
    }

    public MediaCodecDecoder setCodecFactory(CodecCreator creator) {
        this.codecFactory = creator;
        return this;
    }

    public MediaCodecDecoder setMaxFrameRate(int fps) {
        // Example: fps 30 gives (long)(1/30 × 1e9) = 33,333,333 ns. Zero or a negative fps gives
        // 0, which turns rate limiting off.
        this.frameIntervalNs = fps > 0 ? (long) (1.0 / fps * 1E9) : 0;
        return this;
    }

    /**
     * Only the first error of each open is forwarded; open clears errorReported when it starts
     * the codec thread. The listener is called outside the lock.
     */
    @Override
    protected void notifyError(int what, int extra, final String message) {
        LOG.trace("error:{}, message:{}", extra, message);
        boolean notify = false;
        // The flag is tested and set under the lock, so when configureCodec and onError report at
        // the same time, just one of them reaches the listener.
        synchronized (this) {
            if (!errorReported) {
                notify = true;
                errorReported = true;
            }
        }
        if (notify) {
            super.notifyError(what, extra, message);
        }
    }

    /**
     * These accessors expose private state at package level. getHandler returns null before the
     * first open, and getInputFormat returns null until a codec has started.
     */
    static MediaFormat getInputFormat(final MediaCodecDecoder mediaCodecDecoder) {
        return mediaCodecDecoder.inputFormat;
    }

    static Decoder.VideoFormat getVideoFormat(MediaCodecDecoder mediaCodecDecoder) {
        return mediaCodecDecoder.videoFormat;
    }

    static Logger getLogger() {
        return LOG;
    }

    static Handler getHandler(MediaCodecDecoder mediaCodecDecoder) {
        return mediaCodecDecoder.codecHandler;
    }

    static MediaCodec getCodec(MediaCodecDecoder mediaCodecDecoder) {
        return mediaCodecDecoder.codec;
    }

    static long getFrameIntervalNs(MediaCodecDecoder mediaCodecDecoder) {
        return mediaCodecDecoder.frameIntervalNs;
    }

    static long getLastDrawTimeNs(MediaCodecDecoder mediaCodecDecoder) {
        return mediaCodecDecoder.lastDrawTimeNs;
    }

    static void setLastDrawTimeNs(MediaCodecDecoder mediaCodecDecoder, long nowNs) {
        mediaCodecDecoder.lastDrawTimeNs = nowNs;
    }

    /**
     * Runs configuration on the caller's thread rather than through the codec handler.
     */
    static void runConfigureCodec(MediaCodecDecoder mediaCodecDecoder) {
        mediaCodecDecoder.configureCodec();
    }

    @Override
    public synchronized Decoder setSurface(@Nullable Surface surface) {
        // Identity comparison: setting the same surface again does nothing and does not reopen.
        if (getSurface() == surface) {
            return this;
        }
        super.setSurface(surface);
        // A new non-null surface in SURFACE mode calls open, which starts a thread only when none
        // exists.
        if (surface != null && Mode.SURFACE == getMode()) {
            open(getMode());
        }
        return this;
    }
}
