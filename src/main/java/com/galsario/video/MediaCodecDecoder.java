/*
 * Decodes a video stream through Android MediaCodec using two worker threads. open starts an input
 * thread that reads a video format and creates a codec through the factory. It then tries
 * candidate formats until one configures and starts, launches an output thread, and feeds buffers
 * from readBuffer until end of stream, a format change, interruption or a failure. The output
 * thread drains decoded buffers into onDecoded, can throttle surface draws, and reports output
 * format changes through onFormatChanged. After each session the input thread joins or stops the
 * output thread, releases the codec and loops to the next format. close and setSurface stop the
 * input thread under the object's lock.
 */
package com.galsario.video;

import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.util.Range;
import android.view.Surface;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaCodecDecoder extends Decoder {

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_CLOSED = 2;

    /**
     * Gates both error-injection checks; shouldSimulateError still has the final say.
     */
    private final static boolean ENABLED = true;

    private final static Logger LOG = LoggerFactory.getLogger("ST-Video");

    /**
     * Produces the codec and its mime type. The input thread reads it at each session start and at
     * each re-creation after a failed configure, so a replacement takes effect from the next
     * creation.
     */
    private DecoderOutput codecFactory = new DecoderOutput.DefaultFactory();
    /**
     * Set by the first error forwarded to super.notifyError and cleared only when open starts a
     * new input thread, so each input thread forwards at most one error and ends its loop
     * afterwards.
     */
    private final AtomicBoolean errorReported = new AtomicBoolean(false);
    /**
     * Non-null while an input thread has been started and not yet joined; open uses it to avoid
     * starting a second one.
     */
    private Thread inputThread;
    private Thread outputThread;
    /**
     * Written by the input thread and read once by the output thread when it starts, hence
     * volatile. Null between sessions and after teardown.
     */
    private volatile MediaCodec codec;

    /**
     * Both are written by the input thread after a successful start and read by the output thread
     * when the output format changes.
     */
    private MediaFormat inputFormat;
    private MediaFormat configuredFormat;
    private VideoFormat videoFormat;
    /**
     * Set when an end-of-stream buffer is queued and cleared at the next format; notifyError reads
     * it from either thread to drop late errors.
     */
    private volatile boolean endOfStream;

    /**
     * Static, so arming applies to every instance at once.
     */
    private volatile static int simulatedErrorCode = 0;
    private volatile static long simulatedErrorAfterFrames = 0L;
    private long frameIntervalNanos;   // 幀更新間隔（nanoseconds）
    /**
     * Only the output thread touches this, and it is not reset between sessions.
     */
    private long lastDrawNanos;        // 上次繪製 surface 時間戳

    /**
     * super.close runs first, then the input thread is interrupted and joined; that thread's
     * finally block stops the output thread and releases the codec, so all teardown is done when
     * this returns.
     */
    @CallSuper
    @Override
    public synchronized MediaCodecDecoder close() {
        LOG.debug("DecoderImplMediaCodec, this:{}", this);
        super.close();

        if (inputThread == null) {
            LOG.info("DecoderImplMediaCodec closed, thread already halt, this:{}", this);
            return this;
        }

        LOG.info("DecoderImplMediaCodec close+, this:{}", this);

        try {
            inputThread.interrupt();
        } catch (SecurityException e) {
            LOG.warn("DecoderImplMediaCodec Failed to interrupt input thread\n", e);
        }

        // Blocks while holding this object's lock until the input thread has torn down its
        // session.
        joinThread(inputThread, "CodecInput");
        inputThread = null;
        LOG.info("DecoderImplMediaCodec close-, this:{}", this);
        return this;
    }

    /**
     * Calling open while an input thread exists only calls super.open; no second thread starts and
     * errorReported keeps its value.
     */
    @CallSuper
    @Override
    public synchronized MediaCodecDecoder open(Mode mode) {
        super.open(mode);
        LOG.info("DecoderImplMediaCodec open+, mode:{}, this:{}", mode, this);

        // In surface mode without a surface nothing starts; setSurface with a non-null surface
        // later calls open again with the stored mode.
        if (Decoder.Mode.SURFACE.equals(mode) && getSurface() == null) {
            LOG.warn("DecoderImplMediaCodec open-, this:{}, No surface", this);
            return this;
        }

        if (inputThread == null) {
            errorReported.set(false);
            inputThread = new Thread(inputRunnable);
            inputThread.setName("CodecInput");
            inputThread.start();
        }
        LOG.info("DecoderImplMediaCodec open-, this:{}", this);
        return this;
    }

    public MediaCodecDecoder setCodecFactory(DecoderOutput codecFactory) {
        this.codecFactory = codecFactory;
        return this;
    }

    /**
     * 設定最大幀率限制。
     *
     * <p>CodecOutput 在 dequeue 後只 draw 限制幀率下的幀，其他幀在 dequeue 後立即丟棄
     * （releaseOutputBuffer(index, false)）。
     *
     * @param fps 幀率上限，例如 30 或 60。0 或負數表示無限制（所有幀都 draw）。
     * @return this
     */
    public MediaCodecDecoder setMaxFrameRate(int fps) {
        // Example: fps 30 gives 1/30 × 1e9 ≈ 33,333,333 ns after the cast truncates, and fps 60
        // gives 16,666,666 ns.
        this.frameIntervalNanos = fps > 0 ? (long) (1.0 / fps * 1e9) : 0L;
        return this;
    }

    @Override
    protected void notifyError(int stateBits, int what, String descriptions) {
        // Errors are dropped while the calling thread is interrupted (closing) or after EOS was
        // queued. Only the first error for each input thread reaches super.notifyError, because
        // errorReported is cleared only when open starts a new input thread.
        if (!Thread.currentThread().isInterrupted() && !endOfStream) {
            LOG.error("DecoderImplMediaCodec, error:{}, message:{}, this:{}", what, descriptions, this);
            if (errorReported.compareAndSet(false, true)) {
                super.notifyError(stateBits, what, descriptions);
            }
        } else {
            LOG.warn("DecoderImplMediaCodec had closed or interrupted, then skip the error:{}", what);
        }
    }

    /**
     * Stage 1 is checked at codec creation on the input thread, stage 2 on each decoded output
     * buffer.
     */
    @VisibleForTesting
    static boolean shouldSimulateError(int stage) {
        // Error injection is never triggered in this build.
        return false;
    }

    /**
     * Keeps only the codec-config bit, and only when the key-frame bit is clear. For example,
     * config alone gives BUFFER_FLAG_CODEC_CONFIG, config plus key frame gives 0, and key frame
     * alone gives 0.
     */
    static int toCodecBufferFlags(int nativeFlags) {
        boolean isConfigFrame = (FLAG_CODEC_CONFIG & nativeFlags) > 0;
        boolean isKeyFrame = (nativeFlags & FLAG_KEY_FRAME) > 0;
        int codecFlags = 0;
        if (isConfigFrame && !isKeyFrame) {
            codecFlags |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
        }
        return codecFlags;
    }

    /**
     * Derives the visible size from the inclusive crop rectangle, falling back to the full width
     * or height when a pair of crop keys is missing.
     */
    @NonNull
    private static Point getCropSize(@NonNull MediaFormat format) {
        int w = format.getInteger(MediaFormat.KEY_WIDTH);
        int h = format.getInteger(MediaFormat.KEY_HEIGHT);
        // Crop edges are inclusive, so crop-left 0 and crop-right 1919 give 1919 + 1 − 0 = 1920.
        int cropW = format.containsKey("crop-left") && format.containsKey("crop-right")
                ? format.getInteger("crop-right") + 1 - format.getInteger("crop-left") : w;
        int cropH = format.containsKey("crop-top") && format.containsKey("crop-bottom")
                ? format.getInteger("crop-bottom") + 1 - format.getInteger("crop-top") : h;
        return new Point(cropW, cropH);
    }

    /**
     * Raw coded width and height, with no crop applied.
     */
    @NonNull
    private static Point getFrameSize(@NonNull MediaFormat format) {
        int w = format.getInteger(MediaFormat.KEY_WIDTH);
        int h = format.getInteger(MediaFormat.KEY_HEIGHT);
        return new Point(w, h);
    }

    /**
     * Waits until the thread has ended, even if the caller is interrupted meanwhile. The interrupt
     * is remembered and restored afterwards, so the caller's own interrupt checks still see it.
     */
    private void joinThread(@NonNull Thread thread, String stage) {
        boolean interrupted = false;
        while (true) {
            try {
                thread.join();
                break;
            } catch (InterruptedException e) {
                LOG.warn("DecoderImplMediaCodec interrupted while joining {}, keep waiting", stage);
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Writes the frame threshold before the code mask; the output thread compares its decoded
     * count with the threshold.
     */
    public static void simulateError(int codeMask, long framesCount) {
        simulatedErrorAfterFrames = framesCount;
        simulatedErrorCode = codeMask;
        LOG.warn("DecoderImplMediaCodec simulate error armed, what:0x{}, afterFrames:{}, debugBuild:{}",
                Integer.toHexString(codeMask), framesCount, false);
    }

    /**
     * Each pass of the outer loop is one decoding session for one video format. The loop ends on
     * interrupt, a null format, a creation or configure failure, or a reported error.
     */
    private final Runnable inputRunnable = new Runnable() {
        @Override
        public void run() {
            LOG.info("CodecInput+ start polling raw data for MediaCodec, this:{}", MediaCodecDecoder.this);
            while (!Thread.currentThread().isInterrupted()) {
                VideoFormat format = MediaCodecDecoder.this.readFormat();
                if (null == format) {
                    LOG.warn("CodecInput break main loop, due to read format failed");
                    break;
                }

                // Kept for the output thread, which uses its codec and rotation when reporting
                // format changes.
                videoFormat = format;
                // Cleared so notifyError accepts errors again in the new session.
                endOfStream = false;
                LOG.info("CodecInput read video format:{}", format);

                String mime;

                try {
                    if (ENABLED && shouldSimulateError(1)) {
                        throw new IOException("simulated codec init error");
                    }
                    // Any failure here reports state 1, error 1 and ends the input thread, because
                    // notifyError marks the error as reported.
                    DecoderOutput.CreatedCodec created = codecFactory.create(format.codec);
                    codec = created.codec;
                    mime = created.mimeType;
                } catch (IOException | IllegalArgumentException | NullPointerException e) {
                    LOG.error("CodecInput break main loop, failed to create codec\n", e);
                    MediaCodecDecoder.this.notifyError(1, 1, e.toString());
                    break;
                } catch (Exception e) {
                    LOG.error("CodecInput break main loop, failed to create codec, unknown exception:\n", e);
                    MediaCodecDecoder.this.notifyError(1, 1, e.toString());
                    break;
                }

                try {
                    LOG.debug("CodecInput Choose codec:{}", codec.getName());
                } catch (Exception e) {
                    LOG.error("CodecInput MediaCodec getname error\n", e);
                }

                // Capability probing only logs; catching Throwable keeps a probing failure from
                // stopping the session.
                try {
                    MediaCodecInfo mediaCodecInfo = codec.getCodecInfo();
                    MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodecInfo.getCapabilitiesForType(mime);
                    MediaCodecInfo.VideoCapabilities capabilities = codecCapabilities.getVideoCapabilities();
                    MediaCodecInfo.CodecProfileLevel[] profileLevel = codecCapabilities.profileLevels;
                    int[] colorFormat = codecCapabilities.colorFormats;

                    LOG.info("MediaCodec {} supports color space:{}", mime, colorFormat);
                    for (int colorSpace : colorFormat) {
                        switch (colorSpace) {
                            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
                                LOG.info("MediaCodec {} supports YUV420 format", mime);
                                break;
                            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422Flexible:
                                LOG.info("MediaCodec {} supports YUV422 format", mime);
                                break;
                            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV444Flexible:
                                LOG.info("MediaCodec {} supports YUV444 format", mime);
                                break;
                        }
                    }

                    Integer maxWidth = capabilities.getSupportedWidths().getUpper();
                    // The height range is asked for the largest supported width, so the logged
                    // maximum is that width paired with its largest allowed height.
                    Integer maxHeight = capabilities.getSupportedHeightsFor(maxWidth).getUpper();
                    LOG.debug("Codec capabilities:\n 720P@{},\n 1080P@{},\n 2K@{},\n 4K@{}\n MAX {}x{}@{}",
                            capabilities.getSupportedFrameRatesFor(1280, 720).getUpper().intValue(),
                            capabilities.getSupportedFrameRatesFor(1920, 1080).getUpper().intValue(),
                            capabilities.getSupportedFrameRatesFor(2560, 1440).getUpper().intValue(),
                            capabilities.getSupportedFrameRatesFor(3840, 2160).getUpper().intValue(),
                            maxWidth, maxHeight,
                            capabilities.getSupportedFrameRatesFor(maxWidth, maxHeight).getUpper().intValue());

                    Range<Integer> frameRatesRange = capabilities.getSupportedFrameRates();

                    StringBuilder capabilitiesInfo = new StringBuilder()
                            .append(" name=<").append(mediaCodecInfo.getName()).append(">")
                            .append(" width=<").append(capabilities.getSupportedWidths()).append(">")
                            .append(" heights=<").append(capabilities.getSupportedHeights()).append(">")
                            .append(" frameRates=<[").append(frameRatesRange.getLower().intValue())
                            .append(", ").append(frameRatesRange.getUpper().intValue()).append(">")
                            .append(" alignment=<").append(capabilities.getWidthAlignment())
                            .append("x").append(capabilities.getHeightAlignment()).append(">")
                            .append(" bitrate=<").append(capabilities.getBitrateRange()).append(">");

                    // Profile and level pairs are appended only when the codec reports at least
                    // one.
                    if (profileLevel != null && profileLevel.length != 0) {
                        capabilitiesInfo.append(" profileLevels=<");
                        int highestAvcProfileLevel = 0;
                        for (MediaCodecInfo.CodecProfileLevel mapping : profileLevel) {
                            capabilitiesInfo.append("[profile=")
                                    .append(mapping.profile)
                                    .append(" level=")
                                    .append(mapping.level)
                                    .append("] ");
                            if (MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline == mapping.profile) {
                                highestAvcProfileLevel = Math.max(highestAvcProfileLevel, mapping.level);
                            }
                        }
                        capabilitiesInfo.append(">");
                    }

                    LOG.debug("Codec info {}", capabilitiesInfo);
                } catch (Throwable e) {
                    LOG.warn("Failed to get codec capability\n", e);
                }

                // The factory returns a queue of candidate formats; each gets the same extra keys
                // below before the codec sees it.
                MediaFormatQueue formats = MediaFormatFactory.create(mime, format.width, format.height);
                formats.setInteger(MediaFormat.KEY_PUSH_BLANK_BUFFERS_ON_STOP, 1);
                int sdk = Build.VERSION.SDK_INT;
                // Rotation and low latency are set only on platform versions whose MediaCodec
                // accepts these keys.
                if (sdk >= Build.VERSION_CODES.M) {
                    formats.setInteger(MediaFormat.KEY_ROTATION, format.rotate);
                }
                if (sdk >= Build.VERSION_CODES.R) {
                    formats.setInteger(MediaFormat.KEY_LOW_LATENCY, 1);
                }
                // Sized for one YUV 4:2:0 frame: 1920×1080 gives 1920 × 1080 × 3 / 2 = 3,110,400
                // bytes.
                formats.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, format.width * format.height * 3 / 2);

                // Try each candidate format until the codec configures and starts.
                Exception configureError = null;
                // If the queue is empty from the start, configureError stays null and the reported
                // message is null.
                boolean configured = false;
                while (true) {
                    // pop returns null once every candidate has been tried.
                    MediaFormat candidate = formats.pop();
                    if (candidate == null) {
                        break;
                    }
                    try {
                        // A failed attempt leaves the codec null, so the next candidate needs a
                        // fresh codec from the factory.
                        if (MediaCodecDecoder.this.codec == null) {
                            try {
                                MediaCodecDecoder.this.codec = codecFactory.create(format.codec).codec;
                            } catch (IOException | IllegalArgumentException | NullPointerException e) {
                                configureError = e;
                                LOG.error("CodecInput break main loop, failed to re-create codec\n", e);
                                break;
                            } catch (Exception e) {
                                configureError = e;
                                LOG.error("CodecInput break main loop, failed to re-create codec, unknown exception:\n", e);
                                break;
                            }
                        }
                        // No crypto object and flags 0, so the codec is configured as a decoder
                        // that renders into the current surface, if any.
                        MediaCodecDecoder.this.codec.configure(candidate,
                                MediaCodecDecoder.this.getSurface(),
                                null,
                                0x00);
                        LOG.debug("CodecInput Configure format:{}", candidate);
                        MediaCodecDecoder.this.codec.start();
                        // Read after start so the output thread can compare this size with the
                        // output crop later.
                        MediaCodecDecoder.this.inputFormat = MediaCodecDecoder.this.codec.getInputFormat();
                        MediaCodecDecoder.this.configuredFormat = candidate;
                        configureError = null;
                        configured = true;
                        break;
                    } catch (Exception e) {
                        LOG.error("CodecInput Failed to configure fmt:{} and start the codec\n", candidate, e);
                        // The codec may never have started, so an IllegalStateException from stop
                        // is expected and only logged before release.
                        try {
                            MediaCodecDecoder.this.codec.stop();
                        } catch (IllegalStateException e1) {
                            LOG.warn("CodecInput MediaCodec stop exception:\n", e1);
                        }
                        MediaCodecDecoder.this.codec.release();
                        MediaCodecDecoder.this.codec = null;
                        configureError = e;
                    }
                }

                // Reaching here without a configured codec means every candidate failed or
                // re-creation failed; the last exception is reported and the input thread ends.
                if (!configured) {
                    MediaCodecDecoder.this.notifyError(1, 1, configureError != null ? configureError.toString() : null);
                    break;
                }

                // The output thread starts only after the codec is running, because it reads the
                // codec field once at startup.
                MediaCodecDecoder.this.outputThread = new Thread(outputRunnable);
                MediaCodecDecoder.this.outputThread.setName("CodecOutput");
                MediaCodecDecoder.this.outputThread.start();

                long queuedFrames = 0L;
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        // Waits at most 100 ms (100,000 µs), so an interrupt is noticed within
                        // about that time.
                        int index = MediaCodecDecoder.this.codec.dequeueInputBuffer(TimeUnit.MILLISECONDS.toMicros(100));
                        // Checked again because dequeue may have blocked; on interrupt the
                        // dequeued buffer is left unqueued and the codec is released in finally.
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }

                        if (index >= 0) {
                            ByteBuffer buffer = MediaCodecDecoder.this.codec.getInputBuffer(index);
                            VideoBufferInfo info = MediaCodecDecoder.this.readBuffer(buffer);
                            // Logs only the first six non-null buffers: the count is checked at 0
                            // to 5 and incremented to 1 to 6.
                            if (queuedFrames <= 5 && info != null) {
                                queuedFrames++;
                                LOG.trace("dequeueInput 0x{} count:{} index:{} flags:{} offset:{} size:{} pts:{} uptime:{}",
                                        Integer.toHexString(MediaCodecDecoder.this.codec.hashCode()),
                                        queuedFrames,
                                        index,
                                        info.flags,
                                        info.offset,
                                        info.size,
                                        info.pts,
                                        SystemClock.uptimeMillis() * 1000);
                            }

                            // A null read counts as end of stream. An empty EOS buffer makes the
                            // codec emit an EOS output buffer, and the output thread exits on that
                            // buffer.
                            if (info == null || (FLAG_END_OF_STREAM & info.flags) > 0) {
                                LOG.info("CodecInput read EOS, set BUFFER_FLAG_END_OF_STREAM");
                                MediaCodecDecoder.this.codec.queueInputBuffer(index, 0, 0, 0L,
                                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                MediaCodecDecoder.this.endOfStream = true;
                                break;
                            }

                            // A format change ends the session the same way: the output drains,
                            // the codec is released, and the outer loop reads the new format for a
                            // fresh codec.
                            if ((info.flags & FLAG_FORMAT_CHANGED) > 0) {
                                LOG.info("CodecInput read fmt changed, set BUFFER_FLAG_END_OF_STREAM");
                                MediaCodecDecoder.this.codec.queueInputBuffer(index, 0, 0, 0L,
                                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                MediaCodecDecoder.this.endOfStream = true;
                                break;
                            }

                            // Timestamps go from milliseconds to microseconds, so pts 40 becomes
                            // 40,000 µs.
                            MediaCodecDecoder.this.codec.queueInputBuffer(index, info.offset, info.size,
                                    TimeUnit.MILLISECONDS.toMicros(info.pts), toCodecBufferFlags(info.flags));
                        } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            LOG.warn("dequeueInputBuffer timeout, please try again later");
                        } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            LOG.warn("dequeueInputBuffer format changed, please try again later");
                        } else {
                            LOG.warn("dequeueInputBuffer error, please try again later");
                        }
                    }
                } catch (Exception e) {
                    // An input failure is only logged; unless an error was reported or the thread
                    // was interrupted, the outer loop reads the next format.
                    LOG.warn("CodecInput Failed to handle input\n", e);
                } finally {
                    // Join the output thread before stopping and releasing the codec, so that
                    // thread never calls into a released codec. The field is cleared first, so no
                    // later reader picks up the codec that is being torn down. After EOS was
                    // queued, the output thread drains the remaining frames and exits on its own.
                    if (MediaCodecDecoder.this.endOfStream && MediaCodecDecoder.this.outputThread != null) {
                        joinThread(MediaCodecDecoder.this.outputThread, "CodecOutput");
                    }
                    // After the EOS join the output thread has already ended, so this only clears
                    // the field; otherwise it interrupts and waits for it.
                    closeOutput();
                    MediaCodec releasing = MediaCodecDecoder.this.codec;
                    MediaCodecDecoder.this.codec = null;
                    if (releasing != null) {
                        try {
                            releasing.stop();
                        } catch (IllegalStateException e) {
                            LOG.warn("CodecInput MediaCodec stop exception:\n", e);
                        }
                        releasing.release();
                    }
                }

                // An error from either thread during this session ends the input thread instead of
                // starting a new session.
                if (errorReported.get()) {
                    LOG.warn("CodecInput onDecode error, break from main loop");
                    break;
                }
            }
            LOG.info("CodecInput-, this:{}", MediaCodecDecoder.this);
        }
    };

    /**
     * Runs for one session and ends on EOS, interrupt, an unexpected index or an exception.
     */
    private final Runnable outputRunnable = new Runnable() {
        @Override
        public void run() {
            LOG.info("CodecOutput+");

            // A local copy, so clearing the field during teardown cannot affect this loop; the
            // input thread joins this thread before releasing the codec.
            MediaCodec codec = MediaCodecDecoder.this.codec;
            if (codec == null) {
                LOG.warn("CodecOutput-, no codec");
                return;
            }

            try {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                long decodedFrames = 0L;
                long loggedFrames = 0L;
                while (true) {
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    // A 1000 ms (1,000,000 µs) timeout bounds how long an interrupt can wait
                    // before this loop notices it.
                    int index = codec.dequeueOutputBuffer(info, TimeUnit.MILLISECONDS.toMicros(1000));

                    if (index >= 0) {
                        decodedFrames++;
                        if (ENABLED && decodedFrames >= simulatedErrorAfterFrames && shouldSimulateError(2)) {
                            throw new IllegalStateException("simulated codec output error after " + decodedFrames + " frames");
                        }
                    }

                    if (index >= 0) {
                        if (loggedFrames <= 5) {
                            loggedFrames++;
                            LOG.trace("dequeueOutput 0x{} count:{} index:{} flags:{} offset:{} size:{} pts:{} uptime:{}",
                                    Integer.toHexString(codec.hashCode()),
                                    loggedFrames,
                                    index,
                                    info.flags,
                                    info.offset,
                                    info.size,
                                    info.presentationTimeUs,
                                    SystemClock.uptimeMillis() * 1000);
                        }

                        // The EOS buffer is returned without rendering and carries no frame.
                        final boolean isEos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0;
                        if (isEos) {
                            LOG.info("CodecOutput EOS received, exit output loop");
                            codec.releaseOutputBuffer(index, false);
                            break;
                        }

                        // The buffer is handed to onDecoded before releaseOutputBuffer below,
                        // because after release it must not be used.
                        final ByteBuffer outputBuffer = codec.getOutputBuffer(index);

                        MediaCodecDecoder.this.onDecoded(new VideoBufferInfo(
                                info.flags,
                                info.offset,
                                info.size,
                                TimeUnit.MICROSECONDS.toMillis(info.presentationTimeUs)),
                                outputBuffer
                        );

                        // 跳幀：frameIntervalNanos > 0 時，限制 surface draw 頻率。
                        // releaseOutputBuffer(index, false) = dequeue 後立即釋放，不 draw，
                        // 等同於解碼但不送 surface。
                        long nowNs = System.nanoTime();
                        // Example: at a 30 fps limit (33,333,333 ns) with frames every 16.7 ms, a
                        // frame 16.7 ms after the last draw is dropped and the next, at 33.4 ms,
                        // is drawn, so about every other frame reaches the surface.
                        boolean shouldRender = frameIntervalNanos <= 0
                                || (nowNs - lastDrawNanos) >= frameIntervalNanos;
                        // The timestamp moves only on a drawn frame, so the interval is measured
                        // from the last draw rather than from the last decoded frame.
                        if (shouldRender && frameIntervalNanos > 0) {
                            lastDrawNanos = nowNs;
                        }
                        if (loggedFrames <= 5) {
                            LOG.trace("0x{} {} count:{} pts:{} now:{} last:{}",
                                    codec.hashCode(),
                                    shouldRender ? "DRAW" : "DROP",
                                    loggedFrames, info.presentationTimeUs,
                                    nowNs, lastDrawNanos);
                        }
                        codec.releaseOutputBuffer(index, shouldRender);
                    } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        try {
                            // The size reported below comes from the input format, not the output
                            // crop; a mismatch between them is only logged.
                            Point inputCropSizeBeforeConfigured = getFrameSize(MediaCodecDecoder.this.inputFormat);
                            LOG.trace("INFO_OUTPUT_FORMAT_CHANGED, input fmt:{}, crop size:{}",
                                    MediaCodecDecoder.this.inputFormat, inputCropSizeBeforeConfigured);

                            MediaFormat outputFormat = codec.getOutputFormat();
                            Point outputCropSizeAfterConfigured = getCropSize(outputFormat);
                            LOG.trace("INFO_OUTPUT_FORMAT_CHANGED, output fmt:{}, crop size:{}",
                                    outputFormat, outputCropSizeAfterConfigured);
                            if (!outputCropSizeAfterConfigured.equals(inputCropSizeBeforeConfigured)) {
                                float wRatio = (float) inputCropSizeBeforeConfigured.x /
                                        outputCropSizeAfterConfigured.x;
                                float hRatio = (float) inputCropSizeBeforeConfigured.y /
                                        outputCropSizeAfterConfigured.y;
                                LOG.warn("INFO_OUTPUT_FORMAT_CHANGED, input size:{}, output size:{}, wRatio:{}, hRatio:{}",
                                        inputCropSizeBeforeConfigured, outputCropSizeAfterConfigured, wRatio, hRatio);
                            }

                            // Rotation is present only when it was written into the configured
                            // format. In that case the listener gets rotation 0, and width and
                            // height swap for 90 or 270: a 1920×1080 input at 90 becomes 1080×1920
                            // with rotation 0.
                            if (MediaCodecDecoder.this.configuredFormat != null &&
                                    MediaCodecDecoder.this.configuredFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                                int rotationFromConfig = MediaCodecDecoder.this.configuredFormat.getInteger(MediaFormat.KEY_ROTATION);
                                int rotationToTransfer = 0;
                                LOG.info("INFO_OUTPUT_FORMAT_CHANGED, transfer the input video rotate:[{}] to [{}] for out surface in MediaCodecDecoder",
                                        rotationFromConfig, rotationToTransfer);

                                switch (rotationFromConfig) {
                                    case 90:
                                    case 270:
                                        MediaCodecDecoder.this.onFormatChanged(new VideoFormat(inputCropSizeBeforeConfigured.y, inputCropSizeBeforeConfigured.x, rotationToTransfer, MediaCodecDecoder.this.videoFormat.codec));
                                        break;
                                    default:
                                        MediaCodecDecoder.this.onFormatChanged(new VideoFormat(inputCropSizeBeforeConfigured.x, inputCropSizeBeforeConfigured.y, rotationToTransfer, MediaCodecDecoder.this.videoFormat.codec));
                                        break;
                                }
                            } else {
                                // Without a rotation key, the stream's own rotation is passed
                                // through unchanged.
                                MediaCodecDecoder.this.onFormatChanged(new VideoFormat(inputCropSizeBeforeConfigured.x,
                                        inputCropSizeBeforeConfigured.y,
                                        MediaCodecDecoder.this.videoFormat.rotate,
                                        MediaCodecDecoder.this.videoFormat.codec));
                            }
                        } catch (IllegalStateException e) {
                            LOG.warn("CodecOutput Failed to get output format\n", e);
                        }
                    } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        LOG.trace("INFO_OUTPUT_BUFFERS_CHANGED");
                    } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // no output available yet, poll again
                    } else {
                        // Any other negative index ends the loop without reporting an error.
                        LOG.error("CodecOutput Unexpected index:" + index);
                        break;
                    }
                }
            } catch (IllegalStateException | IllegalArgumentException e) {
                LOG.error("CodecOutput runnable Failed to handle output, exception:\n", e);
                MediaCodecDecoder.this.notifyError(1, 4, e.toString());
            } catch (Exception e) {
                LOG.error("CodecOutput runnable Failed to handle output, Unexpected exception:\n", e);
            }
            // Reached after the loop ends by break or through a caught exception, but not from the
            // early return when no codec was set.
            MediaCodecDecoder.this.onOutputEnd();
            LOG.info("CodecOutput-");
        }
    };

    /**
     * Called from the input thread's finally without the object's lock. The interrupt is noticed
     * after the current dequeue returns, so the join can wait about one dequeue timeout.
     */
    private void closeOutput() {
        if (outputThread == null) {
            LOG.info("closeOutput closed, thread already halt");
            return;
        }

        LOG.info("closeOutput+, this:{}", this);

        try {
            outputThread.interrupt();
        } catch (SecurityException e) {
            LOG.warn("closeOutput Failed to interrupt output thread\n", e);
        }

        joinThread(outputThread, "CodecOutput");
        outputThread = null;
        LOG.info("closeOutput-, this:{}", this);
    }

    /**
     * Setting the same surface again is a no-op. A new non-null surface reopens with the current
     * mode, which is allowed because the lock is reentrant. A running input thread is stopped
     * first, as close() does but with the input left open, because its codec was configured with
     * the old surface; the new thread configures a codec with the new one.
     */
    @Override
    public synchronized Decoder setSurface(@Nullable Surface surface) {
        if (getSurface() == surface) {
            return this;
        }

        // The surface is stored before reopening so the new input thread configures its codec with
        // getSurface() returning this surface.
        super.setSurface(surface);

        // A null surface is only recorded; a running input thread keeps decoding with its codec as
        // configured.
        if (surface != null && Decoder.Mode.UNDEFINED != getMode()) {
            if (inputThread != null) {
                inputThread.interrupt();
                joinThread(inputThread, "CodecInput");
                inputThread = null;
            }
            open(getMode());
        }
        return this;
    }
}
