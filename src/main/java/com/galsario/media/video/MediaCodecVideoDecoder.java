/*
 * Decodes a video stream with Android MediaCodec on two worker threads. open starts an input
 * thread that reads a VideoFormat, creates and configures a codec for it, then starts an output
 * thread and feeds buffers from readBuffer into the codec until input ends, the stream format
 * changes or the thread is interrupted. The output thread drains decoded buffers, passes each to
 * deliverOutput, can throttle rendering to the surface by a target frame rate, and reports size
 * changes through updateFormat. Both threads share the codec and inputFormat fields, and the input
 * thread joins the output thread before stopping and releasing the codec.
 */
package com.galsario.media.video;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Range;
import android.view.Surface;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The codec is rebuilt for each stream format: after each codec session ends, the input thread
 * goes back to readFormat unless it was interrupted, readFormat returned null, or an error has
 * been reported.
 */
@TargetApi(16)
public class MediaCodecVideoDecoder extends Decoder {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");
    private static final boolean DEBUG = false;

    /**
     * Created and released by the input thread but read by the output thread while it runs; the
     * input thread nulls it only after closeOutputThread has tried to join the output thread.
     */
    private MediaCodec codec;
    /**
     * Input format the codec reports right after start; the output thread reads its width and
     * height when the output format changes.
     */
    private MediaFormat inputFormat;
    private Thread inputThread;
    private Thread outputThread;
    /**
     * Set by the first notifyError and cleared only by open before it starts a new input thread;
     * volatile so the input thread sees a flag set from the output thread.
     */
    private volatile boolean errorReported = false;
    /**
     * Guards the read-then-set of errorReported, so when two threads report at the same time only
     * one error is forwarded.
     */
    private final Object errorLock = new Object();
    /**
     * Last format returned by readFormat; its rotate and codec values are copied into the format
     * passed to updateFormat.
     */
    private VideoFormat videoFormat;
    private CodecCreator codecSelector;
    /**
     * Minimum spacing between frames rendered to the surface, in nanoseconds; zero turns
     * throttling off.
     */
    private long frameIntervalNs;
    /**
     * System.nanoTime of the last frame released for rendering; only the output thread reads or
     * writes it.
     */
    private long lastDrawTimeNs;

    public MediaCodecVideoDecoder() {
        LOG.trace("{}", hashCode());

        // Defaults to the AVC decoder creator; setCodecCreator can replace it before open.
        setCodecCreator(CodecCreator.AVC_DECODER);
    }

    private final Runnable inputRunnable = new Runnable() {
        public void run() {
            LOG.info("CodecInput+ start polling raw data for MediaCodec");

            String mime = null;
            // Each pass of this loop is one codec session for one stream format.
            while (!Thread.currentThread().isInterrupted()) {
                VideoFormat videoFormat = readFormat();
                if (videoFormat == null) {
                    LOG.warn("CodecInput break main loop, due to read format failed");
                    break;
                }
                MediaCodecVideoDecoder.this.videoFormat = videoFormat;
                LOG.info("CodecInput read video format:{}", videoFormat);

                try {
                    // mime is declared outside the loop and only filled while empty, so the first
                    // type reported by the first codec is reused for every later session.
                    codec = codecSelector.create();
                    //codec list all retrieved types for the newly created codec
                    MediaCodecInfo info = codec.getCodecInfo();
                    String[] types = info.getSupportedTypes();
                    LOG.debug("supportedTypes.length={}", types.length);
                    for (String type : types) {
                        LOG.debug(" - <{}>", type);
                        mime = TextUtils.isEmpty(mime) ? type : mime;
                    }
                } catch (IOException | IllegalArgumentException | NullPointerException e) {
                    LOG.error("CodecInput break main loop, failed to create codec\n", e);
                    notifyError(1, 1, e.toString());
                    break;
                } catch (Exception e) {
                    LOG.error("CodecInput break main loop, failed to create codec, unknown exception:\n", e);
                    notifyError(1, 1, e.toString());
                    break;
                }

                try {
                    LOG.debug("CodecInput Choose codec:{}", codec.getName());
                } catch (Exception e) {
                    LOG.error("CodecInput MediaCodec getname error\n", e);
                }

                // This block only builds log output, so any Throwable, such as missing
                // capabilities for the type, is logged and the session goes on.
                try {
                    MediaCodecInfo info = codec.getCodecInfo();
                    MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(mime);
                    MediaCodecInfo.VideoCapabilities vc = capabilities.getVideoCapabilities();
                    MediaCodecInfo.CodecProfileLevel[] profileLevel = capabilities.profileLevels;
                    Integer width = vc.getSupportedWidths().getUpper();
                    Integer height = vc.getSupportedHeightsFor(width).getUpper();

                    LOG.debug("Codec capabilities 720P@{} 1080P@{} 4K@{} MAX {}x{}@{}",
                            vc.getSupportedFrameRatesFor(1280, 720).getUpper().intValue(),
                            vc.getSupportedFrameRatesFor(1920, 1080).getUpper().intValue(),
                            vc.getSupportedFrameRatesFor(3840, 2160).getUpper().intValue(),
                            width,
                            height,
                            vc.getSupportedFrameRatesFor(width, height).getUpper().intValue());

                    Range<Integer> frameRanges = vc.getSupportedFrameRates();
                    StringBuilder sb = new StringBuilder();

                    sb.append(" name=<").append(info.getName()).append(">");
                    sb.append(" width=<").append(vc.getSupportedWidths()).append(">");
                    sb.append(" heights=<").append(vc.getSupportedHeights()).append(">");
                    sb.append(" frameRates=<[")
                            .append(frameRanges.getLower().intValue())
                            .append(", ")
                            .append(frameRanges.getUpper().intValue())
                            .append(">");
                    sb.append(" alignment=<")
                            .append(vc.getWidthAlignment())
                            .append("x")
                            .append(vc.getHeightAlignment())
                            .append(">");
                    sb.append(" bitrate=<").append(vc.getBitrateRange()).append(">");

                    //profileLevel check
                    if (profileLevel != null && profileLevel.length != 0) {
                        int getLevel = 0;
                        sb.append(" profileLevels=<");

                        for (MediaCodecInfo.CodecProfileLevel v : profileLevel) {
                            sb.append("[profile=").append(v.profile)
                                    .append(" level=").append(v.level)
                                    .append("] ");
                            if (MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline == v.profile) {
                                getLevel = Math.max(getLevel, v.level);
                            }
                        }

                        sb.append(">");
                    }
                    LOG.debug("Codec info {}", sb);
                } catch (Throwable e) {
                    LOG.warn("Failed to get codec capability\n", e);
                }

                // The factory supplies candidate formats that are tried in pop order until one
                // configures and starts.
                FormatQueue formatQueue = MediaFormatFactory.create(mime, videoFormat.width, videoFormat.height);
                {
                    final int api = Build.VERSION.SDK_INT;

                    // Asks the codec to push blank frames to the output surface when it is
                    // stopped.
                    formatQueue.setInteger(MediaFormat.KEY_PUSH_BLANK_BUFFERS_ON_STOP, 1);
                    // KEY_LOW_LATENCY exists only from API 30, so older devices skip the request.
                    if (api >= 30) {
                        formatQueue.setInteger(MediaFormat.KEY_LOW_LATENCY, 1);
                    }
                    // width times height times 1.5: for 1920x1080 this gives 1920*1080*3/2 =
                    // 3,110,400 bytes.
                    formatQueue.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, videoFormat.width * videoFormat.height * 3 / 2);
                }

                MediaFormat fmt;
                boolean configured = false;
                Exception catchEx = null;

                while ((fmt = formatQueue.pop()) != null) {
                    try {
                        // A failed earlier candidate leaves codec null, so it is re-created before
                        // the next format is tried; if creation fails, the attempts end with that
                        // exception.
                        if (codec == null) {
                            try {
                                codec = codecSelector.create();
                            } catch (IOException | IllegalArgumentException | NullPointerException e) {
                                catchEx = e;
                                LOG.error("CodecInput break main loop, failed to re-create codec\n", e);
                                break;
                            } catch (Exception e) {
                                catchEx = e;
                                LOG.error("CodecInput break main loop, failed to re-create codec, unknown exception:\n", e);
                                break;
                            }
                        }
                        codec.configure(fmt, getSurface(), null, 0);
                        LOG.debug("CodecInput Configure format:{}", fmt);
                        codec.start();
                        inputFormat = codec.getInputFormat();
                        catchEx = null;
                        configured = true;
                        break;
                    } catch (Exception e) {
                        LOG.error("CodecInput Failed to configure fmt:{} and start the codec\n", fmt, e);
                        // stop may throw because configure or start failed before the codec ran;
                        // the codec is released and nulled either way, so the next candidate gets
                        // a fresh one.
                        try {
                            codec.stop();
                        } catch (IllegalStateException stopEx) {
                            LOG.warn("CodecInput MediaCodec stop exception:\n", stopEx);
                        }
                        codec.release();
                        codec = null;
                        catchEx = e;
                    }
                }

                // Reached when every candidate failed or re-creation failed; the last exception
                // text, or null if the queue yielded nothing, goes to notifyError and the input
                // thread ends.
                if (!configured) {
                    notifyError(1, 1, (catchEx != null) ? catchEx.toString() : null);
                    break;
                }

                // Started only after codec.start, because the output thread calls
                // dequeueOutputBuffer on the codec at once.
                outputThread = new Thread(outputRunnable);
                outputThread.setName("CodecOutput");
                outputThread.start();

                try {
                    long cnt = 0;

                    while (!Thread.currentThread().isInterrupted()) {
                        // A timeout of -1 waits with no limit for a free input buffer.
                        int index = codec.dequeueInputBuffer(-1);
                        if (index < 0) {
                            continue;
                        }
                        ByteBuffer buffer = codec.getInputBuffer(index);
                        VideoBufferInfo bufferFromDonor = readBuffer(buffer);
                        // Traces at most the first six non-null input buffers of each session: cnt
                        // starts at 0 and logging stops once it reaches 6.
                        if (cnt <= 5 && bufferFromDonor != null) {
                            cnt++;
                            LOG.trace("dequeueInput 0x{} count:{} index:{} flags:{} offset:{} size:{} pts:{} uptime:{}",
                                    Integer.toHexString(codec.hashCode()),
                                    cnt,
                                    index,
                                    bufferFromDonor.flags,
                                    bufferFromDonor.offset,
                                    bufferFromDonor.size,
                                    bufferFromDonor.pts,
                                    SystemClock.uptimeMillis() * 1000);
                        }
                        // The normal path runs only when readBuffer returned a buffer whose
                        // FLAG_INVALID bits are clear; a null result or an invalid buffer queues
                        // end-of-stream and ends input.
                        if (bufferFromDonor != null && (bufferFromDonor.flags & FLAG_INVALID) <= 0) {
                            if ((bufferFromDonor.flags & FLAG_FORMAT_CHANGED) > 0) {
                                LOG.info("CodecInput video stream format changed");
                                // The empty end-of-stream buffer lets the output thread drain the
                                // remaining frames and exit; the finally block then tears the
                                // codec down and the outer loop reads the new format.
                                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                break;
                            }

                            int codecflags = 0;
                            // FLAG_CODEC_CONFIG marks codec config data, such as parameter sets, for the
                            // codec.
                            if ((bufferFromDonor.flags & FLAG_CODEC_CONFIG) > 0) {
                                codecflags |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
                            }
                            // Queued with presentation time 0; the output loop paces rendering
                            // with System.nanoTime, not with presentation times.
                            codec.queueInputBuffer(index, bufferFromDonor.offset, bufferFromDonor.size, 0, codecflags);
                        } else {
                            LOG.info("CodecInput Buffer empty and quit");
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            break;
                        }
                    }
                } catch (Exception e) {
                    LOG.warn("CodecInput Failed to handle input\n", e);
                } finally {
                    // The output thread is joined before stop and release because it dequeues and
                    // releases output buffers on the same codec.
                    closeOutputThread();
                    try {
                        codec.stop();
                    } catch (IllegalStateException e) {
                        LOG.warn("CodecInput MediaCodec stop exception:\n", e);
                    }
                    codec.release();
                    codec = null;
                }

                // errorReported is cleared only when open starts a new input thread, so once an
                // error has been reported the decoder stops after this teardown instead of waiting
                // for another format.
                if (errorReported) {
                    LOG.warn("CodecInput onDecode error, break from main loop");
                    break;
                }
            }

            LOG.info("CodecInput-");
        }
    };

    private final Runnable outputRunnable = new Runnable() {
        public void run() {
            LOG.info("CodecOutput+");
            try {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int index;
                long cnt = 0;

                while (!Thread.currentThread().isInterrupted()) {
                    // With a one-second timeout the call returns INFO_TRY_AGAIN_LATER when nothing
                    // is ready, so while idle the interrupt check runs about once a second.
                    index = codec.dequeueOutputBuffer(info, 1_000_000);
                    if (index >= 0) {
                        if (cnt <= 5) {
                            cnt++;
                            LOG.trace("dequeueOutput 0x{} count:{} index:{} flags:{} offset:{} size:{} pts:{} uptime:{}",
                                    Integer.toHexString(codec.hashCode()),
                                    cnt,
                                    index,
                                    info.flags,
                                    info.offset,
                                    info.size,
                                    info.presentationTimeUs,
                                    SystemClock.uptimeMillis() * 1000);
                        }
                        // Setting false on releaseOutputBuffer actually dispose the buffer
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                            LOG.info("CodecOutput EOS received, exit output loop");
                            // The end-of-stream buffer, queued empty by the input thread, is
                            // released without rendering and ends this thread.
                            codec.releaseOutputBuffer(index, false);
                            break;
                        }
                        ByteBuffer buffer = codec.getOutputBuffer(index);
                        // deliverOutput receives every decoded frame, including frames the
                        // throttle below keeps off the surface.
                        deliverOutput(new VideoBufferInfo(info.flags, info.offset, info.size, info.presentationTimeUs), buffer);
                        final long nanoNow = System.nanoTime();

                        boolean renderScheduled = true;
                        // At 30 fps the interval is 33,333,333 ns: a frame 20 ms after the last
                        // drawn one is released with render false and lastDrawTimeNs stays the
                        // same, while a frame 40 ms after it is drawn and becomes the new
                        // reference.
                        if (frameIntervalNs > 0) {
                            if ((nanoNow - lastDrawTimeNs) < frameIntervalNs) {
                                renderScheduled = false;
                            } else {
                                lastDrawTimeNs = nanoNow;
                            }
                        }

                        if (cnt <= 5) {
                            LOG.trace("0x{} {} count:{} pts:{} now:{} last:{}",
                                    codec.hashCode(),
                                    renderScheduled ? "DRAW" : "DROP",
                                    cnt,
                                    info.presentationTimeUs,
                                    nanoNow,
                                    lastDrawTimeNs);
                        }
                        // Passing false gives the buffer back to the codec without showing it on
                        // the surface.
                        codec.releaseOutputBuffer(index, renderScheduled);
                    } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        LOG.trace("INFO_OUTPUT_BUFFERS_CHANGED");
                    } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        try {
                            // Compares the configured input size with the cropped output size; a
                            // mismatch is only logged with its ratios, and updateFormat always
                            // receives the input size.
                            final Point inputSize = computeFormatSize(inputFormat);
                            LOG.trace("INFO_OUTPUT_FORMAT_CHANGED, input fmt:{}, crop size:{}", inputFormat, inputSize);

                            MediaFormat outputFormat = codec.getOutputFormat();
                            final Point outputSize = computeCropSize(outputFormat);
                            LOG.trace("INFO_OUTPUT_FORMAT_CHANGED, output fmt:{}, crop size:{}", outputFormat, outputSize);

                            if (!outputSize.equals(inputSize)) {
                                float wRatio = (float) inputSize.x / (float) outputSize.x;
                                float hRatio = (float) inputSize.y / (float) outputSize.y;
                                LOG.warn("INFO_OUTPUT_FORMAT_CHANGED, input size:{}, output size:{}, wRatio:{}, hRatio:{}",
                                        inputSize,
                                        outputSize,
                                        wRatio,
                                        hRatio);
                            }
                            updateFormat(new VideoFormat(inputSize.x, inputSize.y, videoFormat.rotate, videoFormat.codec));
                        } catch (IllegalStateException e) {
                            LOG.warn("CodecOutput Failed to get output format\n", e);
                        }
                    } else if (index != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // Reached only for a negative index other than INFO_TRY_AGAIN_LATER, which
                        // just loops again; any such index ends output.
                        LOG.error("CodecOutput Unexpected index:" + index);
                        break;
                    }
                }
            } catch (IllegalStateException | IllegalArgumentException e) {
                LOG.error("CodecOutput runnable Failed to handle output, exception:\n", e);
                // If the thread's interrupt flag is set, as during closeOutputThread, the failure
                // is treated as shutdown and is not reported.
                if (!Thread.currentThread().isInterrupted()) {
                    notifyError(1, 4, e.toString());
                }
            } catch (Exception e) {
                LOG.error("CodecOutput runnable Failed to handle output, Unexpected exception:\n", e);
            }
            // Runs when the loop ends and when an Exception is caught, so the base class is told
            // in both cases.
            notifyReady();
            LOG.info("CodecOutput-");
        }
    };

    /**
     * Interrupts and joins the output thread; if the join itself is interrupted, the field stays
     * set and the caller's interrupt flag is restored.
     */
    private void closeOutputThread() {
        if (outputThread == null) {
            LOG.info("closeOutput closed, thread already halt");
            return;
        }

        LOG.info("closeOutput+");
        try {
            outputThread.interrupt();
            outputThread.join();
            outputThread = null;
        } catch (InterruptedException e) {
            LOG.warn("closeOutput Failed to join output thread\n", e);
            Thread.currentThread().interrupt();
        }
        LOG.info("closeOutput-");
    }

    /**
     * Crop bounds are inclusive, hence the +1: crop-left 0 and crop-right 1919 give width 1920,
     * and crop-top 0 with crop-bottom 1079 give height 1080 even when KEY_HEIGHT is 1088. If
     * either crop key for an axis is missing, that axis keeps the plain width or height.
     */
    @NonNull
    private static Point computeCropSize(@NonNull MediaFormat outputFormat) {
        int width = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        if (outputFormat.containsKey("crop-left") && outputFormat.containsKey("crop-right")) {
            width = outputFormat.getInteger("crop-right") + 1 - outputFormat.getInteger("crop-left");
        }
        if (outputFormat.containsKey("crop-top") && outputFormat.containsKey("crop-bottom")) {
            height = outputFormat.getInteger("crop-bottom") + 1 - outputFormat.getInteger("crop-top");
        }
        return new Point(width, height);
    }

    /**
     * Reads the raw width and height keys with no crop adjustment, unlike computeCropSize.
     */
    @NonNull
    private static Point computeFormatSize(@NonNull MediaFormat outputFormat) {
        int width = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        return new Point(width, height);
    }

    /**
     * Synchronized with close and setSurface. In SURFACE mode with no surface nothing starts, and
     * setSurface calls open again once a surface arrives. While inputThread is set, a repeated
     * call starts no second thread.
     */
    @Override
    @CallSuper
    public synchronized MediaCodecVideoDecoder open(Mode mode) {
        super.open(mode);
        LOG.info("DecoderImplMediaCodec open+, mode:{}", mode);

        if (Mode.SURFACE.equals(mode) && getSurface() == null) {
            LOG.warn("DecoderImplMediaCodec open-, No surface");
            return this;
        }

        if (inputThread == null) {
            errorReported = false;
            inputThread = new Thread(inputRunnable);
            inputThread.setName("CodecInput");
            inputThread.start();
        }
        LOG.info("DecoderImplMediaCodec open-");
        return this;
    }

    public MediaCodecVideoDecoder setCodecCreator(CodecCreator codecSelector) {
        this.codecSelector = codecSelector;
        return this;
    }

    public MediaCodecVideoDecoder setFrameRate(int frameRate) {
        // For 30 fps, 1/30 * 1e9 truncates to 33,333,333 ns; a zero or negative rate gives 0,
        // which turns throttling off.
        frameIntervalNs = (frameRate > 0) ? (long) (1d / frameRate * 1_000_000_000) : 0;
        return this;
    }

    /**
     * The input thread checks its interrupt flag between buffers; when it leaves the feed loop,
     * its finally block closes the output thread and releases the codec, and the join waits for
     * that. If the join is interrupted, inputThread stays set.
     */
    @Override
    @CallSuper
    public synchronized MediaCodecVideoDecoder close() {
        super.close();

        if (inputThread == null) {
            LOG.info("DecoderImplMediaCodec closed, thread already halt");
            return this;
        }

        LOG.info("DecoderImplMediaCodec close+");
        try {
            inputThread.interrupt();
            inputThread.join();
            inputThread = null;
        } catch (InterruptedException e) {
            LOG.warn("Failed to join input thread\n", e);
            Thread.currentThread().interrupt();
        }
        LOG.info("DecoderImplMediaCodec close-");

        return this;
    }

    /**
     * Only the first error after open reaches the base class; later errors from either thread are
     * logged at trace level and dropped.
     */
    @Override
    protected void notifyError(int category, int code, String message) {
        LOG.trace("error:{}, message:{}", code, message);
        boolean reported;
        synchronized (errorLock) {
            reported = errorReported;
            errorReported = true;
        }
        if (!reported) {
            super.notifyError(category, code, message);
        }
    }

    @Override
    public synchronized Decoder setSurface(@Nullable Surface surface) {
        // Setting the same surface again does nothing, so open is not called again.
        if (getSurface() == surface)
            return this;

        super.setSurface(surface);

        // A new non-null surface reopens with the current mode, which starts decoding if open was
        // put off for lack of a surface; a null surface does not close the decoder.
        if ((surface != null) && (Mode.UNDEFINED != getMode())) {
            open(getMode());
        }
        return this;
    }
}
