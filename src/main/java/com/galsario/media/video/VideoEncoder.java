/*
 * Wraps an Android MediaCodec video encoder. configure creates the codec through the pluggable
 * creator and fits bitrate, frame rate and profile level to the codec's reported capabilities. It
 * then tries candidate formats until one configures and starts, and launches an output thread.
 * That thread drains encoded buffers and hands them to the OutputCallback, together with
 * codec-specific data and size changes, until end of stream or a stop flag, and then calls onEnd.
 * Key-frame requests, suspension and bitrate changes go to the live codec through setParameters,
 * and release signals end of input, joins the thread and tears the codec down, so configure and
 * release must be paired.
 */
package com.galsario.media.video;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Range;
import android.util.SparseIntArray;
import android.view.Surface;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A video encoding wrapper of MediaCodec.
 * <p>
 * This encoder supports surface or bytebuffer modes and provides key frame requests and bitrate adjustment.
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoEncoder {
    private static final Logger log = LoggerFactory.getLogger("ST-Media");

    /**
     * Shared factory that returns a fresh, unconfigured encoder on each create call, with the
     * default calculator, selector and AVC creator, so each caller owns its own codec lifecycle.
     */
    public static final EncoderFactory FACTORY = new EncoderFactory() {
        @Override
        public VideoEncoder create() {
            return new VideoEncoder();
        }
    };

    /**
     * Encoder share surface
     */
    public interface SurfaceListener {
        /**
         * Handle the ready surface of the encoder.
         *
         * @param surface The surface created by encoder. This is null when the encoder is stopped.
         */
        void onSurfaceReady(Surface surface);
    }

    /**
     * Callback with the MediaCodec
     */
    public interface CodecListener {
        /**
         * This notify that the codec is stopping.
         *
         * @param codec The codec that is stopping.
         */
        void onCodecStopping(MediaCodec codec);

        /**
         * This notify that the codec is already configured.
         *
         * @param codec  The codec that is already configured.
         * @param width  The configured width.
         * @param height The configured height.
         */
        void onCodecConfigured(MediaCodec codec, int width, int height);
    }

    /**
     * Called on the output thread, not the caller's thread. Buffers passed to onFrame are codec
     * output buffers that are released as soon as the call returns, so an implementation must copy
     * any bytes it keeps.
     */
    public interface OutputCallback {
        /**
         * Handle the encoded output frame when ready.
         *
         * @param frame            This contains the contents of encoded data.
         * @param presentationTime The presentation time in microseconds.
         * @param isKeyFrame       This encoded data is a key frame.
         */
        void onFrame(ByteBuffer frame, long presentationTime, boolean isKeyFrame);

        /**
         * The encoder received codec specific data (csd-0 ~ csd-2)
         *
         * @param frame This contains the contents of codec specific data.
         */
        void onCodecConfig(ByteBuffer frame);

        /**
         * when Video size is changed
         *
         * @param width  the new videoSize.width
         * @param height the new videoSize.height
         */
        void onSizeChanged(int width, int height);

        /**
         * Handle the finished encode.
         */
        void onEnd();
    }

    /**
     * Lets callers supply how encoders are built, as FACTORY does for the default.
     */
    public interface EncoderFactory {
        VideoEncoder create();
    }

    /**
     * Encoding quality
     */
    public enum Quality {
        /**
         * Best quality
         */
        HIGH,

        /**
         * Regular quality
         */
        MEDIUM,

        /**
         * Lower quality
         */
        LOW
    }

    /**
     * Encoding mode
     */
    public enum Mode {
        /**
         * Create surface for encoding
         */
        SURFACE,

        /**
         * Not create surface for encoding.
         */
        BUFFER
    }

    /**
     * The codec owned by this encoder between configure and a successful release. The output
     * thread and the runtime setters all act on it, and the setters skip their work while it is
     * null.
     */
    private MediaCodec codec;
    /**
     * Input surface created during configure in SURFACE mode. It is released by release, or by
     * resetFailedCodec after a failed attempt.
     */
    private Surface surface;
    /**
     * Optional raw MediaCodec callback. The output thread notifies it of each dequeue result and
     * each format change, alongside the OutputCallback.
     */
    private MediaCodec.Callback callback;
    /**
     * Supplies the codec profile and the starting level; configure then caps that level at the
     * highest one the codec lists for the profile.
     */
    private BufferSizeStrategy profileSelector;
    /**
     * Creates the MediaCodec for configure and for the temporary codecs used by the capability
     * queries.
     */
    private CodecCreator codecFactory;
    private CodecListener codecListener;
    private SurfaceListener surfaceListener;

    /**
     * Read by the wrapped bitrate calculator each time it runs, so a change applies to the next
     * calculation.
     */
    private Quality quality = Quality.HIGH;
    /**
     * Key-frame interval in seconds, passed into the video format at configure.
     */
    private int iFrameInterval = 10;
    private int maxBitrate = 0; // 0 means no limit

    /**
     * Receives encoded frames and codec config from the output thread; while it is null, output is
     * drained and dropped.
     */
    private OutputCallback callbackDelegate;
    private OutputThread thread;
    /**
     * Written by configure and release on the caller's thread and by the output thread at end of
     * stream, and read by the output loop. It is volatile so the loop sees a stop set from another
     * thread.
     */
    private volatile boolean stopped;
    /**
     * True when the next key frame must be preceded by codec config. It starts true, is set again
     * by requestKeyFrame, and is cleared once config has been delivered.
     */
    private boolean needCodecConfig = true;
    /**
     * Holds the quality-adjusting wrapper built by setBitrateCalculator, not the calculator that
     * was passed in.
     */
    private BitrateCalculator bitrateCalculator;

    /**
     * Decides whether configure creates an input surface, which color format is chosen (surface or
     * planar YUV), and how release signals end of stream.
     */
    private Mode mode = Mode.SURFACE;

    /**
     * Drains the codec's output queue for one configure-release cycle. Each pass waits up to one
     * second for a buffer so the stopped flag is rechecked regularly, forwards any encoded data,
     * then returns the buffer to the codec. A codec exception breaks the loop, and onEnd follows
     * the loop's exit.
     */
    private class OutputThread extends Thread {
        private static final int defaultFlags = 0;
        private long frameIndex = 0;

        @Override
        public void run() {
            log.debug("+");

            ByteBuffer buf;
            // One BufferInfo is reused across iterations; the codec overwrites it on every
            // dequeue.
            MediaCodec.BufferInfo bufInfo = new MediaCodec.BufferInfo();
            int offset;

            while (!stopped) {

                int flags, outBufIndex;
                try {
                    // The timeout is given in microseconds. An exception here, such as the codec
                    // leaving the executing state, exits the loop.
                    outBufIndex = codec.dequeueOutputBuffer(bufInfo, 1000000); // 1 sec timeout
                } catch (Exception e) {
                    log.warn("dequeueOutputBuffer failure\n", e);
                    break;
                }

                // The raw callback sees every result, including the negative info codes handled
                // below, before this loop acts on it.
                if (callback != null) {
                    callback.onOutputBufferAvailable(codec, outBufIndex, bufInfo);
                }

                if (outBufIndex >= 0) {

                    offset = bufInfo.offset;
                    try {
                        buf = codec.getOutputBuffer(outBufIndex);
                    } catch (Exception e) {
                        log.warn("getOutputBuffer failure\n", e);
                        break;
                    }

                    // Setting position and limit to offset and offset plus size makes remaining()
                    // equal the payload length, which every consumer below relies on. For example,
                    // offset 0 and size 4096 give position 0 and limit 4096.
                    buf.position(offset);
                    buf.limit(offset + bufInfo.size);

                    flags = bufInfo.flags;

                    // The flags are bit masks. End of stream stops the loop after this buffer is
                    // released, and any payload it carries is not forwarded.
                    if ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                        log.info("Got END_OF_STREAM 0x{}", Integer.toHexString(bufInfo.flags));
                        stopped = true;
                    } else if ((flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) > 0) {
                        log.info("Got CODEC_CONFIG 0x{}", Integer.toHexString(bufInfo.flags));
                        log.debug("<{}>", hexDump(buf, bufInfo.offset, bufInfo.size));
                        if (callbackDelegate != null) {
                            callbackDelegate.onCodecConfig(buf);
                            needCodecConfig = false; // only queue codec config at beginning and keyframe
                        }
                    } else {
                        if (frameIndex < 0) {
                            frameIndex++;
                        }

                        boolean isKeyFrame;
                        if ((flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) > 0) {
                            log.info("Got KEY_FRAME 0x{}", Integer.toHexString(bufInfo.flags));
                            isKeyFrame = true;
                        } else {
                            isKeyFrame = false;
                        }

                        if ((bufInfo.flags & MediaCodec.BUFFER_FLAG_PARTIAL_FRAME) > 0) {
                            log.info("Got PARTIAL_FRAME 0x{}", Integer.toHexString(bufInfo.flags));
                        }

                        if (frameIndex < 0) {
                            int hexDumpSize = Math.min(bufInfo.size, 64);
                            log.debug("<{}>", hexDump(buf, bufInfo.offset, hexDumpSize));
                        }
                        if (callbackDelegate != null) {
                            // For the first key frame after configure or after requestKeyFrame,
                            // codec config is rebuilt from the output format and sent ahead of the
                            // frame, so a consumer starting at this key frame has the csd it
                            // needs. The csd buffers are joined in the order csd-0, csd-1, csd-2,
                            // and absent ones are skipped; for example, a 20-byte csd-0 and an
                            // 8-byte csd-1 give a 28-byte buffer.
                            if (isKeyFrame && needCodecConfig) {
                                try {
                                    MediaFormat fmt = codec.getOutputFormat();
                                    ByteBuffer csd0 = fmt.getByteBuffer("csd-0");
                                    ByteBuffer csd1 = fmt.getByteBuffer("csd-1");
                                    ByteBuffer csd2 = fmt.getByteBuffer("csd-2");
                                    if (csd0 != null) {
                                        log.debug("csd-0:<{}>", hexDump(csd0, 0, csd0.remaining()));
                                    }
                                    if (csd1 != null) {
                                        log.debug("csd-1:<{}>", hexDump(csd1, 0, csd1.remaining()));
                                    }
                                    if (csd2 != null) {
                                        log.debug("csd-2:<{}>", hexDump(csd2, 0, csd2.remaining()));
                                    }
                                    int size = 0;
                                    if (csd0 != null) size += csd0.remaining();
                                    if (csd1 != null) size += csd1.remaining();
                                    if (csd2 != null) size += csd2.remaining();
                                    if (size > 0) {
                                        // A direct buffer sized to the sum of the parts. The
                                        // rewind after the puts sets position back to 0, so
                                        // remaining() covers every copied byte.
                                        ByteBuffer b = ByteBuffer.allocateDirect(size);
                                        if (csd0 != null) b.put(csd0);
                                        if (csd1 != null) b.put(csd1);
                                        if (csd2 != null) b.put(csd2);
                                        b.rewind();
                                        log.info("Gen CODEC_CONFIG");
                                        log.debug("<{}>", hexDump(b, 0, b.remaining()));
                                        callbackDelegate.onCodecConfig(b);
                                    }
                                } catch (IllegalStateException e) {
                                    log.warn("Failed to get output format\n", e);
                                }
                                // The requirement is cleared even when no csd was found or the
                                // format could not be read, so one request affects only one key
                                // frame.
                                needCodecConfig = false;
                            }
                            // presentationTimeUs is passed through unchanged, in microseconds.
                            callbackDelegate.onFrame(buf, bufInfo.presentationTimeUs, isKeyFrame);
                        }
                    }
                    // Resets the position, which the callbacks may have moved, before the buffer
                    // goes back to the codec.
                    buf.rewind();

                    try {
                        // false means the buffer is not rendered to a surface; it is only returned
                        // to the codec for reuse.
                        codec.releaseOutputBuffer(outBufIndex, false);
                    } catch (Exception e) {
                        log.warn("releaseOutputBuffer failure\n", e);
                        break;
                    }
                    // A real buffer was handled, so the info-code switch below is skipped.
                    continue;
                }

                // No existing output buffer
                switch (outBufIndex) {
                    // The new output format's width and height are reported through onSizeChanged.
                    // The csd buffers are only logged here; they reach the consumer in-band or
                    // with the first key frame.
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        try {
                            MediaFormat outFmt = codec.getOutputFormat();
                            log.debug("INFO_OUTPUT_FORMAT_CHANGED {}", outFmt);
                            ByteBuffer csd0 = outFmt.getByteBuffer("csd-0");
                            ByteBuffer csd1 = outFmt.getByteBuffer("csd-1");
                            ByteBuffer csd2 = outFmt.getByteBuffer("csd-2");
                            if (csd0 != null) {
                                log.debug("csd-0:<{}>", hexDump(csd0, 0, csd0.remaining()));
                            }
                            if (csd1 != null) {
                                log.debug("csd-1:<{}>", hexDump(csd1, 0, csd1.remaining()));
                            }
                            if (csd2 != null) {
                                log.debug("csd-2:<{}>", hexDump(csd2, 0, csd2.remaining()));
                            }
                            if (callbackDelegate != null) {
                                callbackDelegate.onSizeChanged(outFmt.getInteger(MediaFormat.KEY_WIDTH), outFmt.getInteger(MediaFormat.KEY_HEIGHT));
                            }
                        } catch (IllegalStateException e) {
                            log.warn("Failed to get output format\n", e);
                        }
                        // The raw callback receives a freshly fetched format, obtained outside the
                        // try block above.
                        if (callback != null) {
                            callback.onOutputFormatChanged(codec, codec.getOutputFormat());
                        }

                        break;
                    // Nothing needs refreshing here, because each buffer is fetched by index
                    // through getOutputBuffer.
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:

                        log.debug("INFO_OUTPUT_BUFFERS_CHANGED");

                        break;
                    // The one-second wait expired with no output; the loop goes around and
                    // rechecks stopped.
                    case MediaCodec.INFO_TRY_AGAIN_LATER:

                        break;
                    default:

                        // Any other negative code is unexpected, and the error ends the thread
                        // before onEnd is reached.
                        throw new AssertionError("Unexpected result:" + outBufIndex);
                }
            }

            // Reached after end of stream, after release sets stopped, or after a codec exception
            // broke the loop.
            if (callbackDelegate != null) {
                callbackDelegate.onEnd();
            }
            log.debug("-");
        }
    }

    /**
     * Construct the encoder
     */
    public VideoEncoder() {
        log.trace("{}", hashCode());

        // Installed through the setters so the default calculator gets the same quality scaling as
        // a custom one.
        setBitrateCalculator(new DefaultBitrateCalculator());
        setProfileSelector(new DefaultBufferSizeStrategy());
        // The default creator builds an AVC encoder; set a different creator before configure to
        // use another codec.
        setCodecFactory(CodecCreator.AVC_ENCODER);
    }

    /**
     * Formats size bytes, starting at absolute index offset, as space-separated uppercase hex
     * pairs for logging. Absolute get does not move the position, and mark and reset keep it as it
     * was; for example, the bytes 0x00, 0x01 and 0xAB give "00 01 AB".
     */
    private String hexDump(ByteBuffer buf, int offset, int size) {
        StringBuilder hex = new StringBuilder();
        buf.mark();
        for (int i = offset, j = offset + size; i < j; i++)
            hex.append(String.format(Locale.US, "%02X ", buf.get(i)));
        buf.reset();
        return hex.toString().trim();
    }

    /**
     * Undoes a failed configure attempt. It releases any surface that attempt created and returns
     * the codec to the uninitialized state, so the next candidate format can be configured on the
     * same instance. A reset failure is only logged.
     */
    private void resetFailedCodec() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        try {
            codec.reset();
        } catch (IllegalStateException e) {
            log.warn("Failed to reset codec\n", e);
        }
    }

    /**
     * Asks the running codec for a sync frame and marks that the next key frame must carry codec
     * config. The flag is set even when the codec is null or setParameters fails, so the next key
     * frame after configure still carries the config.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public VideoEncoder requestKeyFrame() {
        log.debug("Request key frame");

        if (codec != null) {
            Bundle parameters = new Bundle();
            parameters.putInt("request-sync", 0);
            try {
                codec.setParameters(parameters);
            } catch (Exception e) {
                log.warn("Failed to set PARAMETER_KEY_REQUEST_SYNC_FRAME - {}", e.getMessage());
            }
        }
        needCodecConfig = true;
        return this;
    }

    /**
     * The listener receives the surface after a successful SURFACE-mode configure and null at the
     * start of release, so it must be set before configure to receive the surface.
     */
    public VideoEncoder setSurfaceListener(SurfaceListener listener) {
        this.surfaceListener = listener;
        return this;
    }

    /**
     * With suspend true the running codec drops incoming input frames, pausing output without
     * tearing the codec down; false resumes. Before configure this has no effect.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public VideoEncoder setSuspended(boolean suspend) {
        log.trace("suspend={}", suspend);

        if (codec != null) {
            Bundle parameters = new Bundle();
            parameters.putInt("drop-input-frames", suspend ? 1 : 0);
            try {
                codec.setParameters(parameters);
            } catch (Exception e) {
                log.warn("Failed to set PARAMETER_KEY_SUSPEND - {}", e.getMessage());
            }
        }

        return this;
    }

    /**
     * Configuration on the encoder.
     *
     * @param width    The encoding width.
     * @param height   The encoding height.
     * @param maxFps   The maximum frame-rate to try to encode at.
     * @return this
     */
    public synchronized VideoEncoder configure(
            final int width, final int height, final int maxFps
    ) {
        log.trace("+ {} width:{} height:{} frameRate:{}", hashCode(), width, height, maxFps);

        try {
            // configure is meant to follow release: it creates a new codec and overwrites both the
            // codec field and, later, the thread reference. A creation failure is rethrown as a
            // RuntimeException.
            codec = codecFactory.createCodec();
            log.info("Create codec {}", codec.getName());
        } catch (Exception e) {
            throw new RuntimeException("Failed to create codec\n", e);
        }

        // The starting bitrate comes from the quality-wrapped calculator. The codec's bitrate
        // range read below then applies its own cap when it can be read.
        int bitrate = bitrateCalculator.calculate(width, height, maxFps);
        int codecLevel;
        int codecProfile;
        // keeps the last computed frame rate if querying the capabilities fails
        int fps = maxFps;
        String mime = "";

        // The profile comes from the selector, and computeBufferSize gives the requested level for
        // this size and rate.
        codecProfile = profileSelector.getVersion();
        codecLevel = profileSelector.computeBufferSize(width, height, maxFps);

        try {
            MediaCodecInfo.CodecCapabilities capabilities;
            MediaCodecInfo codecInfo;

            codecInfo = codec.getCodecInfo();
            String[] supportedTypes = codecInfo.getSupportedTypes();

            // The first reported type becomes the mime used for the capability lookup and the
            // format; later types are only logged.
            if (supportedTypes != null) {
                log.debug("supportedTypes.length={}", supportedTypes.length);
                for (String type : supportedTypes) {
                    log.debug(" - <{}>", type);
                    if (TextUtils.isEmpty(mime)) {
                        mime = type;
                    }
                }
            }

            capabilities = codecInfo.getCapabilitiesForType(mime);
            if (capabilities.colorFormats != null) {
                log.debug("colorFormats.length={}", capabilities.colorFormats.length);
                for (int format : capabilities.colorFormats) {
                    log.debug(" - [0x{}]", Integer.toHexString(format));
                }
            }

            // Caps the level at the highest one listed for the chosen profile. For example, a
            // requested 0x1000 with listed levels 0x200 and 0x800 for that profile becomes 0x800;
            // if the profile is not listed, the requested level is kept.
            int maxCodecLevel = 0;
            if (capabilities.profileLevels != null) {
                log.debug("profileLevels.length={}", capabilities.profileLevels.length);
                for (MediaCodecInfo.CodecProfileLevel level : capabilities.profileLevels) {
                    log.debug(" - [profile=0x{} level=0x{}]", Integer.toHexString(level.profile), Integer.toHexString(level.level));

                    if (codecProfile == level.profile) {
                        maxCodecLevel = Math.max(maxCodecLevel, level.level);
                    }
                }
            }
            if (maxCodecLevel > 0) {
                codecLevel = Math.min(codecLevel, maxCodecLevel);
            }

            log.debug("codecProfile=0x{}", Integer.toHexString(codecProfile));
            log.debug("codecLevel=0x{}", Integer.toHexString(codecLevel));

            // Frame rate is clamped into the range the codec supports for this exact size, with 30
            // used when maxFps is zero or negative. For example, maxFps 0 with a supported range
            // of 15 to 24 gives 30 and then 24.
            MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
            if (videoCapabilities != null) {
                log.debug("supportedWidths=<{}>", videoCapabilities.getSupportedWidths());
                log.debug("supportedHeights=<{}>", videoCapabilities.getSupportedHeights());
                Range<Double> frameRateRange = videoCapabilities.getSupportedFrameRatesFor(width, height);
                log.debug("supportedFrameRates=<[{},{}]>", String.format(Locale.US, "%.02f", frameRateRange.getLower()), String.format(Locale.US, "%.02f", frameRateRange.getUpper()));
                fps = maxFps <= 0 ? 30 : maxFps;
                fps = Math.max(fps, frameRateRange.getLower().intValue());
                fps = Math.min(fps, frameRateRange.getUpper().intValue());
                log.debug("alignment=<{}x{}>", videoCapabilities.getWidthAlignment(), videoCapabilities.getHeightAlignment());
                log.debug("bitrateRange=<{}>", videoCapabilities.getBitrateRange());
                // The upper bitrate bound is kept in maxBitrate, which caps later MEDIUM
                // calculations and also the starting bitrate here.
                maxBitrate = videoCapabilities.getBitrateRange().getUpper();
                if (maxBitrate > 0) {
                    bitrate = Math.min(bitrate, maxBitrate);
                }
            } else {
                fps = maxFps;
            }
        } catch (Throwable e) {
            // Any failure while querying capabilities is logged, and configure goes on with
            // whatever profile, level, fps and bitrate were computed up to that point.
            log.warn("Failed to get codec capability\n", e);
        }

        // Candidate formats are collected in a chain for select. The base entry carries size,
        // rate, bitrate, key-frame interval and the color format for the mode.
        FormatChain<MediaFormat> chain = new FormatChain<>();
        chain.add(
                new VideoFormatConfig(mime, width, height, fps, bitrate, iFrameInterval)
                        .setColorFormat(mode == Mode.BUFFER ? MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar : MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        );

        // On Android 6.0 and later, a further candidate adds the profile and level on top of the
        // previous entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            chain.add(
                    new ProfileLevelFormat(chain.last(), codecProfile, codecLevel)
            );
        }

        // Each attempt configures the codec as an encoder, creates the input surface in SURFACE
        // mode, and starts the codec. createInputSurface must come after configure and before
        // start. A failure resets the codec so a later attempt begins from a clean state.
        MediaFormat format = chain.select(new FormatChain.FormatAttempt<MediaFormat>() {
            @Override
            public boolean tryFormat(final MediaFormat mediaFormat) {
                try {
                    codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    if (mode == Mode.SURFACE) {
                        surface = codec.createInputSurface();
                        log.debug("Create input surface:{}", surface);
                    }
                    codec.start();
                } catch (IllegalArgumentException | IllegalStateException | MediaCodec.CryptoException e) {
                    log.warn("Failed to configure MediaCodec fmt:" + mediaFormat + "\n", e);
                    resetFailedCodec();
                    return false;
                } catch (NullPointerException e) {
                    log.warn("Failed to start MediaCodec\n", e);
                    resetFailedCodec();
                    return false;
                }
                return true;
            }
        }, true);

        log.debug("Configure media format:{}", format);

        // Listeners are told only after the codec has started, and they get the requested size,
        // not a size the codec may have adjusted.
        if (codecListener != null) {
            codecListener.onCodecConfigured(codec, width, height);
        }

        // Only SURFACE mode has a surface to hand out, so in BUFFER mode this listener is not
        // called here.
        if (surfaceListener != null) {
            if (surface != null) {
                surfaceListener.onSurfaceReady(surface);
            }
        }

        // stopped is cleared before the new thread starts, so its loop runs.
        stopped = false;
        thread = new OutputThread();
        thread.setName("Codec");
        thread.start();

        log.trace("-");
        return this;
    }

    /**
     * Stops encoding in a fixed order. Listeners first learn that the surface is gone and the
     * codec is stopping. Then end of input is signalled and the output thread is joined, and only
     * after that are the surface and codec released, so the thread is finished before the codec is
     * stopped. Calling this before configure does nothing.
     */
    public synchronized VideoEncoder release() {
        log.trace("+ {}", hashCode());

        if (codec == null) {
            log.trace("- not configure yet");
            return this;
        }

        if (surfaceListener != null) {
            surfaceListener.onSurfaceReady(null);
        }

        if (codecListener != null) {
            codecListener.onCodecStopping(codec);
        }

        // Setting stopped first lets the output loop exit at its next check even if the
        // end-of-stream buffer never arrives.
        stopped = true;
        if (thread != null) {
            // A surface encoder ends input with signalEndOfInputStream; a buffer encoder queues an
            // empty input buffer flagged as end of stream.
            if (mode == Mode.SURFACE) {
                try {
                    log.info("Signal EOS");
                    codec.signalEndOfInputStream();
                } catch (IllegalStateException e) {
                    log.warn("MediaCodec not in executing state\n", e);
                }
            } else {
                // A timeout of -1 waits without limit for a free input buffer.
                int inputIndex = codec.dequeueInputBuffer(-1);
                if (inputIndex >= 0) {
                    log.info("Queue EOS");
                    codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
            }

            try {
                // If interrupted, the interrupt flag is restored and teardown continues without
                // waiting for the join to finish.
                thread.join();
            } catch (InterruptedException e) {
                log.warn("Failed to join thread\n", e);
                Thread.currentThread().interrupt();
            }
            thread = null;
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }

        // codec is set to null only if both stop and release succeed; on failure the field keeps
        // the instance.
        try {
            log.debug("Release codec {}", codec);
            codec.stop();
            codec.release();
            codec = null;
        } catch (IllegalStateException e) {
            log.warn("Failed to stop and release codec\n", e);
        }

        log.trace("-");
        return this;
    }

    /**
     * The mime is optional in case of querying video capabilities before encoder configured and default
     * codec is used.
     *
     * @param mime optional mime type of codec, null indicates default codec is used.
     * @return alignment
     */
    @Nullable
    public Point getAlignment(@Nullable String mime) {
        // Returns the codec's width and height alignment as a Point. For example, 16x16 means
        // sizes should be multiples of 16. A null mime selects the codec's first supported type.
        Point point = null;
        log.trace("mimeType=<{}>", mime);
        MediaCodec codec = null;
        try {
            // A temporary codec is created only to read capabilities. It is released on both
            // success and failure, and null is returned on any failure.
            codec = codecFactory.createCodec();
            MediaCodecInfo codecInfo = codec.getCodecInfo();
            if (mime == null && codecInfo.getSupportedTypes().length > 0) {
                mime = codecInfo.getSupportedTypes()[0];
                log.trace("mimeType=<{}>", mime);
            }
            MediaCodecInfo.VideoCapabilities videoCapabilities = codecInfo.getCapabilitiesForType(mime).getVideoCapabilities();

            log.info("VideoCapabilities alignment:{}x{}", videoCapabilities.getWidthAlignment(), videoCapabilities.getHeightAlignment());
            point = new Point(videoCapabilities.getWidthAlignment(), videoCapabilities.getHeightAlignment());
            codec.release();
        } catch (Exception e) {
            log.warn("Failed to query codec alignment - {}", e.getMessage());
            if (codec != null) {
                codec.release();
            }
        }
        return point;
    }

    /**
     * The mime is optional in case of querying video capabilities before encoder configured and default
     * codec is used.
     *
     * @param mime optional mime type of codec, null indicates default codec is used.
     * @return Sizes that the encoder supported with ratio striding composition.
     */
    @Nullable
    public List<Point> getSupportedSizes(@Nullable String mime) {
        // Builds a map from width to the largest height found for it in two passes over the
        // codec's ranges, using a temporary codec released on every path. It returns the entries
        // as Points ordered by width, since SparseIntArray keeps its keys sorted, and returns null
        // on any failure.
        List<Point> list = null;
        log.trace("mimeType=<{}>", mime);
        MediaCodec codec = null;
        try {
            codec = codecFactory.createCodec();
            MediaCodecInfo codecInfo = codec.getCodecInfo();
            if (mime == null && codecInfo.getSupportedTypes().length > 0) {
                mime = codecInfo.getSupportedTypes()[0];
                log.trace("mimeType=<{}>", mime);
            }
            MediaCodecInfo.VideoCapabilities videoCapabilities = codecInfo.getCapabilitiesForType(mime).getVideoCapabilities();
            Range<Integer> widthRange = videoCapabilities.getSupportedWidths();
            Range<Integer> heightRange = videoCapabilities.getSupportedHeights();
            log.info("VideoCapabilities min:{}x{} max:{}x{}", widthRange.getLower(), heightRange.getLower(), widthRange.getUpper(), heightRange.getUpper());

            SparseIntArray array = new SparseIntArray();
            // First pass: for each aligned height from the minimum up to, but not including, the
            // maximum, the widest width supported at that height becomes a key holding the largest
            // such height. Missing keys read as 0, so the first positive height for a width is
            // stored; for example, heights 1072 and 1088 that both allow widths up to 1920 leave
            // 1920 mapped to 1088.
            for (int i = heightRange.getLower(); i < heightRange.getUpper(); i = i + videoCapabilities.getHeightAlignment()) {
                int h = MathUtils.AlignmentUtil.align(i, videoCapabilities.getHeightAlignment());
                try {
                    Range<Integer> temp = videoCapabilities.getSupportedWidthsFor(h);
                    if (array.get(temp.getUpper()) < h) {
                        array.put(temp.getUpper(), h);
                    }
                } catch (IllegalArgumentException e) {
                    // A height the codec rejects is logged and skipped, and the pass continues.
                    log.warn("Failed to parse video capabilities - {}", e.getMessage());
                }
            }

            // Second pass: each aligned width is mapped to the tallest height supported for it,
            // raising any value the first pass stored for the same width.
            for (int i = widthRange.getLower(); i < widthRange.getUpper(); i = i + videoCapabilities.getWidthAlignment()) {
                int w = MathUtils.AlignmentUtil.align(i, videoCapabilities.getWidthAlignment());
                try {
                    Range<Integer> temp = videoCapabilities.getSupportedHeightsFor(w);
                    if (array.get(w) < temp.getUpper()) {
                        array.put(w, temp.getUpper());
                    }
                } catch (IllegalArgumentException e) {
                    log.warn("Failed to parse video capabilities - {}", e.getMessage());
                }
            }

            // keyAt walks keys in ascending order, so the list runs from the narrowest width to
            // the widest.
            list = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                int key = array.keyAt(i);
                int value = array.get(key);
                list.add(new Point(key, value));
            }
            codec.release();
        } catch (Exception e) {
            log.warn("Failed to query codec alignment - {}", e.getMessage());
            if (codec != null) {
                codec.release();
            }
        }
        return list;
    }

    /**
     * Set target bitrate in bps.
     *
     * @param bitRate target bitrate
     * @return this
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public VideoEncoder setBitrate(int bitRate) {
        log.trace("bitRate={}", bitRate);

        // Only a running codec is updated. The value is not stored, so the next configure computes
        // its bitrate from the calculator again.
        if (codec != null) {

            Bundle parameters = new Bundle();
            parameters.putInt("video-bitrate", bitRate);
            try {
                codec.setParameters(parameters);
            } catch (Exception e) {
                log.warn("Failed to set PARAMETER_KEY_VIDEO_BITRATE - {}", e.getMessage());
            }
        }
        return this;
    }

    /**
     * Wraps the given calculator so each result is scaled by the quality read at call time. HIGH
     * doubles it, LOW halves it with integer division, and MEDIUM caps it at maxBitrate when that
     * is positive. For example, a base of 2,000,000 gives 4,000,000, 1,000,000, or the smaller of
     * 2,000,000 and maxBitrate.
     */
    public VideoEncoder setBitrateCalculator(final BitrateCalculator calculator) {
        this.bitrateCalculator = (frameWidth, frameHeight, fps) -> {
            int bitrate = calculator.calculate(frameWidth, frameHeight, fps);
            if (this.quality == Quality.HIGH) {
                bitrate = bitrate * 2;
            } else if (this.quality == Quality.LOW) {
                bitrate = bitrate / 2;
            } else if (maxBitrate > 0) {
                bitrate = Math.min(bitrate, maxBitrate);
            }
            return bitrate;
        };
        return this;
    }

    /**
     * This callback is notified only by this class's output thread; it is not handed to
     * MediaCodec.setCallback here.
     */
    public VideoEncoder setCallback(MediaCodec.Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The listener is called after a successful configure and at the start of release.
     */
    public VideoEncoder setCodecListener(CodecListener listener) {
        this.codecListener = listener;
        return this;
    }

    /**
     * Takes effect on the next configure or capability query.
     */
    public VideoEncoder setCodecFactory(final CodecCreator creator) {
        this.codecFactory = creator;
        return this;
    }

    /**
     * Set interval time between key frames.
     *
     * @param seconds interval time
     * @return this
     */
    public VideoEncoder setIFrameInterval(int seconds) {
        // This takes effect on the next configure.
        this.iFrameInterval = seconds;
        return this;
    }

    /**
     * Set encoding mode
     * <p>
     * SURFACE - create surface for encoding<br>
     * BUFFER  - not create surface for encoding<br>
     *
     * @param mode Encoding mode
     * @return this
     */
    public VideoEncoder setMode(Mode mode) {
        log.trace("mode={}", mode);

        // The mode is read during configure and release, so changing it between the two changes
        // how end of stream is signalled.
        this.mode = mode;
        return this;
    }

    /**
     * Set callback for encoding result
     *
     * @param callback Encoding result notification
     * @return this
     */
    public VideoEncoder setOutputCallback(OutputCallback callback) {
        // The output thread reads this field for each buffer, so replacing it mid-stream switches
        // consumers at the next buffer.
        this.callbackDelegate = callback;
        return this;
    }

    /**
     * Set the selector of the codec profile and level.
     *
     * @param selector BufferSizeStrategy
     * @return this
     */
    public VideoEncoder setProfileSelector(final BufferSizeStrategy selector) {
        // The selector is consulted on each configure for the profile and the starting level.
        this.profileSelector = selector;
        return this;
    }

    /**
     * Set encoding quality
     *
     * @param quality Encoding quality
     * @return this
     */
    public VideoEncoder setQuality(Quality quality) {
        log.trace("quality={}", quality);

        this.quality = quality;

        // While encoding, the bitrate is recalculated from the codec's current output width,
        // height and frame rate and applied with setBitrate. If the output format lacks any of
        // these, the failure is logged and only the stored quality changes.
        if (bitrateCalculator != null && codec != null) {
            try {
                MediaFormat outFmt = codec.getOutputFormat();
                int videoWidth = outFmt.getInteger(MediaFormat.KEY_WIDTH);
                int videoHeight = outFmt.getInteger(MediaFormat.KEY_HEIGHT);
                int fps = outFmt.getInteger(MediaFormat.KEY_FRAME_RATE);

                int bitRate = bitrateCalculator.calculate(videoWidth, videoHeight, fps);
                setBitrate(bitRate);
            } catch (Exception e) {
                log.warn("Failed to update bitrate - {}", e.getMessage());
            }
        }
        return this;
    }

    /**
     * {@link VideoEncoder.OutputCallback} adapter
     */
    public static abstract class AbstractOutputCallback implements OutputCallback {
        /**
         * {@inheritDoc}
         *
         * @param frame            This contains the contents of encoded data.
         * @param presentationTime The presentation time in microseconds.
         * @param isKeyFrame       This encoded data is a key frame.
         */
        @Override
        public void onFrame(ByteBuffer frame, long presentationTime, boolean isKeyFrame) {
            // Copies the remaining bytes into a new array, and mark and reset leave the buffer's
            // position as received. handleFrame then gets offset 0 and the full array length.
            int size = frame.remaining();
            byte[] bytes = new byte[size];
            frame.mark();
            frame.get(bytes, 0, frame.remaining());
            frame.reset();
            handleFrame(bytes, 0, size, presentationTime, isKeyFrame);
        }

        /**
         * {@inheritDoc}
         *
         * @param frame This contains the contents of codec specific data.
         */
        @Override
        public void onCodecConfig(ByteBuffer frame) {
            // The same copy for codec config, so the array holds exactly the config bytes.
            int size = frame.remaining();
            byte[] bytes = new byte[size];
            frame.mark();
            frame.get(bytes, 0, frame.remaining());
            frame.reset();
            handleCodecConfig(bytes);
        }

        @Override
        public void onSizeChanged(int width, int height) {
            // derived class could take the use of this information
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onEnd() {
            handleEnd();
        }

        /**
         * Handle the encoded output frame when ready.
         *
         * @param bytes            This contains the contents of encoded data.
         * @param offset           The start offset in the buffer of the encoded data.
         * @param length           The number of bytes of valid encoded data.
         * @param presentationTime The presentation time in microseconds.
         * @param isKeyFrame       This encoded data is a key frame.
         */
        abstract void handleFrame(byte[] bytes, int offset, int length, long presentationTime, boolean isKeyFrame);

        /**
         * The encoder received codec specific data (csd-0 ~ csd-2)
         *
         * @param bytes This contains the contents of codec specific data. The bytes from position 0 to limit.
         */
        abstract void handleCodecConfig(byte[] bytes);

        /**
         * Handle the finished encode.
         */
        abstract void handleEnd();
    }

    /**
     * Save encoded result to files
     * <p>
     * One for []{@link OutputStream}, it is a sequential h264 file
     * for another []{@link DataOutputStream}, this records the size and presentation time of each written block
     */
    public static class FileDumpCallback extends ForwardingCallback {
        /**
         * Raw encoded stream, written byte for byte with codec config and frames in arrival order.
         */
        private FileOutputStream h264Stream;
        /**
         * Index of fixed 12-byte records, one per block written: a 4-byte big-endian size followed
         * by an 8-byte presentation time, with 0 used for codec config blocks.
         */
        private DataOutputStream indexStream;
        /**
         * Scratch array reused across writes and grown only when a larger block arrives, so its
         * length can exceed size.
         */
        private byte[] buffer;
        private int size;

        /**
         * Opens a .h264 file and a .index file in the app's external files directory, both named
         * with the current time in seconds so the two files of one run match. If opening fails,
         * the streams stay null and this instance only forwards.
         */
        public FileDumpCallback(OutputCallback callback, Context context) {
            super(callback);
            log.trace("cb={}", callback);

            long time = System.currentTimeMillis() / 1000;
            File dir = context.getExternalFilesDir(null);
            File h264File = new File(dir, "encoder_dump_" + time + ".h264");
            File kmIndexFile = new File(dir, "encoder_dump_" + time + ".index");

            log.info("index:<{}>", kmIndexFile);
            log.info("h264:<{}>", h264File);

            try {
                h264Stream = new FileOutputStream(h264File);
                indexStream = new DataOutputStream(new FileOutputStream(kmIndexFile));
            } catch (Exception e) {
                log.warn("Failed to open file - {}", e.getMessage());
            }
        }

        @Override
        public void onEnd() {
            log.trace("");

            // The files are closed before onEnd is forwarded, so the dump is complete when the
            // delegate sees the end.
            try {
                if (indexStream != null) indexStream.close();
                if (h264Stream != null) h264Stream.close();
            } catch (Exception e) {
                log.warn("Failed to close file - {}", e.getMessage());
            }
            super.onEnd();
        }

        @Override
        public void onCodecConfig(ByteBuffer frame) {
            log.trace("size:{}", frame.remaining());
            try {
                // The block is copied out with mark and reset, so the buffer position is unchanged
                // when it is forwarded below.
                size = frame.remaining();
                if (buffer == null || buffer.length < size) {
                    buffer = new byte[size];
                }
                frame.mark();
                frame.get(buffer, 0, size);
                frame.reset();

                if (indexStream != null) {
                    // Codec config is indexed with presentation time 0.
                    indexStream.writeInt(size);
                    indexStream.writeLong(0);
                }
                if (h264Stream != null) {
                    h264Stream.write(buffer, 0, size);
                }
            } catch (Exception e) {
                log.warn("Failed to write file - {}", e.getMessage());
            }
            // Forwarding happens even when writing failed.
            super.onCodecConfig(frame);
        }

        @Override
        public void onFrame(ByteBuffer frame, long presentationTime, boolean isKeyFrame) {
            log.trace("size:{} pts:{} key:{}", frame.remaining(), presentationTime, isKeyFrame);
            try {
                size = frame.remaining();
                if (buffer == null || buffer.length < size) {
                    buffer = new byte[size];
                }
                frame.mark();
                frame.get(buffer, 0, size);
                frame.reset();

                // Frame records carry the actual presentation time in microseconds, after the same
                // 4-byte size.
                if (indexStream != null) {
                    indexStream.writeInt(size);
                    indexStream.writeLong(presentationTime);
                }
                if (h264Stream != null) {
                    h264Stream.write(buffer, 0, size);
                }
            } catch (Exception e) {
                log.warn("Failed to write file - {}", e.getMessage());
            }
            super.onFrame(frame, presentationTime, isKeyFrame);
        }
    }

    /**
     * Forwarding for []{@link OutputCallback}
     */
    public static class ForwardingCallback implements OutputCallback {
        /**
         * May be null, in which case every method of this class does nothing.
         */
        private final OutputCallback delegate;

        public ForwardingCallback(OutputCallback callback) {
            this.delegate = callback;
        }

        @Override
        public void onFrame(ByteBuffer frame, long presentationTime, boolean isKeyFrame) {
            if (delegate != null) {
                delegate.onFrame(frame, presentationTime, isKeyFrame);
            }
        }

        @Override
        public void onCodecConfig(ByteBuffer frame) {
            if (delegate != null) {
                delegate.onCodecConfig(frame);
            }
        }

        @Override
        public void onSizeChanged(int width, int height) {
            if (delegate != null) {
                delegate.onSizeChanged(width, height);
            }
        }

        @Override
        public void onEnd() {
            if (delegate != null) {
                delegate.onEnd();
            }
        }
    }
}
