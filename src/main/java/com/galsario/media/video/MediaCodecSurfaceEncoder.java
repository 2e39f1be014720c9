package com.galsario.media.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Range;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encodes whatever is drawn into the codec's input surface and passes the output to sink. The
 * codec is built on a private worker thread, and onStart drains and releases everything in a fixed
 * order.
 */
@RequiresApi(21)
public class MediaCodecSurfaceEncoder extends VideoEncoder2 {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Media");

    private BitrateProviderImpl bitrateProvider;
    private ProfileProviderImpl profileProvider;
    private MediaCodec.Callback codecCallback;
    private EncoderCallbackHandler callbackHandler;
    private CodecCreatorImpl encodeMode;

    /**
     * Passed unchanged to VideoFormatConfig as its last argument, next to the bitrate clamped
     * below.
     */
    private int maxBitrate = 10;

    private HandlerThread workerThread;
    private Handler workerHandler;

    private MediaCodec codec;
    private Surface inputSurface;

    /**
     * Defaults to AVC through CodecCreatorImpl.AVC_ENCODER; each provider can be replaced before
     * onConfigure.
     */
    public MediaCodecSurfaceEncoder() {
        LOGGER.trace("{}", hashCode());
        setBitrateProvider(new DefaultBitrateCalculator());
        setProfileProvider(new DefaultBufferSizeEstimator());
        setEncodeMode(CodecCreatorImpl.AVC_ENCODER);
    }

    public MediaCodecSurfaceEncoder setMaxBitrate(int maxBitrate) {
        this.maxBitrate = maxBitrate;
        return this;
    }

    public MediaCodecSurfaceEncoder setProfileProvider(ProfileProviderImpl profileProvider) {
        this.profileProvider = profileProvider;
        return this;
    }

    @Override
    public synchronized void onConfigure(int width, int height, int fps) {
        LOGGER.trace("width:{} height:{} fps:{}", width, height, fps);

        if(workerThread==null) {
            workerThread = new HandlerThread("Codec");
            workerThread.start();
        }
        workerHandler = new Handler(workerThread.getLooper());
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                LOGGER.trace("+ width:{} height:{} fps:{}", width, height, fps);

                // setup callback handler for codec callback
                callbackHandler = new EncoderCallbackHandler(codecCallback, sink);

                try {
                    codec = encodeMode.createCodec();
                    codec.setCallback(callbackHandler);
                    LOGGER.info("Choose codec <{}>", codec.getName());
                } catch (Exception e) {
                    // Reported on the worker thread, not to the caller of onConfigure.
                    LOGGER.error("Failed to create codec\n", e);
                    return;
                }

                // get codec supported profile levels
                int maxLevel = 0x0;
                // These values are used as they are if the capability query below fails.
                int clampedFps = fps;
                int cappedBitrate = bitrateProvider.getBitrate(width, height, fps);
                int profile = profileProvider.getVersion();
                int bufferSize = profileProvider.computeBufferSize(width, height, fps);
                String mimeType = "";
                try {
                    MediaCodecInfo codecInfo = codec.getCodecInfo();
                    String[] supportedTypes = codecInfo.getSupportedTypes();
                    if (supportedTypes!=null) {
                        LOGGER.debug("supportedTypes.length={}", supportedTypes.length);
                        for (String supportedType : supportedTypes) {
                            LOGGER.debug(" - <{}>", supportedType);
                            // Only the first type the codec reports is kept.
                            if (TextUtils.isEmpty(mimeType)) {
                                mimeType = supportedType;
                            }
                        }
                    }
                    MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(mimeType);
                    MediaCodecInfo.CodecProfileLevel[] profileLevels = codecCapabilities.profileLevels;
                    MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();

                    // Bitrate is capped at the codec's upper bound, e.g. 20000000 from the
                    // provider with an upper bound of 12000000 gives 12000000.
                    cappedBitrate = Math.min(cappedBitrate, videoCapabilities.getBitrateRange().getUpper());

                    Range<Double> frameRates = videoCapabilities.getSupportedFrameRatesFor(width, height);
                    // A fps of zero or less becomes 30, then the value is clamped to the range
                    // supported at this size. For example, 0 with a range of [1, 60] gives 30, and
                    // 120 gives 60.
                    clampedFps = (fps > 0) ? fps : 30;
                    clampedFps = Math.max(clampedFps, frameRates.getLower().intValue());
                    clampedFps = Math.min(clampedFps, frameRates.getUpper().intValue());

                    StringBuilder dbgCodecInfo = new StringBuilder();
                    dbgCodecInfo.append("name=<").append(codecInfo.getName()).append("> ");
                    dbgCodecInfo.append("width=<").append(videoCapabilities.getSupportedWidths()).append("> ");
                    dbgCodecInfo.append("heights=<").append(videoCapabilities.getSupportedHeights()).append("> ");
                    dbgCodecInfo.append("frameRates=<[").append(frameRates.getLower().intValue()).append(", ").append(frameRates.getUpper().intValue()).append("> ");
                    dbgCodecInfo.append("alignment=<").append(videoCapabilities.getWidthAlignment()).append("x").append(videoCapabilities.getHeightAlignment()).append("> ");
                    dbgCodecInfo.append("bitrate=<").append(videoCapabilities.getBitrateRange()).append("> ");
                    if (profileLevels!=null && profileLevels.length!=0) {
                        dbgCodecInfo.append("profileLevels=<");
                        for (MediaCodecInfo.CodecProfileLevel codecProfileLevel : profileLevels) {
                            dbgCodecInfo.
                                                append("[").
                                                append("profile= ").append(codecProfileLevel.profile).
                                                append(" level=").append(codecProfileLevel.level).
                                                append("] ");

                            // Only levels listed for the provider's profile count; the highest one
                            // wins.
                            if (profile==codecProfileLevel.profile) {
                                maxLevel = Math.max(maxLevel, codecProfileLevel.level);
                            }
                        }
                        dbgCodecInfo.append(">");
                    }
                    LOGGER.debug("Codec info {}", dbgCodecInfo);
                    if (maxLevel>0) {
                        // The value later passed as the level is capped at the highest level the
                        // codec lists for this profile. With no matching level it is left as
                        // computed.
                        bufferSize = Math.min(bufferSize, maxLevel);
                    }
                } catch (Throwable e) {
                    LOGGER.warn("Failed to get codec capability\n", e);
                }

                // Each later entry is built from the previous one, so their order matters.
                FormatChain<MediaFormat> formatChain = new FormatChain<>();
                formatChain.add(new VideoFormatConfig(mimeType, width, height, clampedFps, cappedBitrate, maxBitrate));

                final int osVer = Build.VERSION.SDK_INT;
                formatChain.add(new RepeatFormat(formatChain.getLast(), 1));

                // The profile and level entry is only added on API 23 and above.
                if (osVer>=23) {
                    formatChain.add(new ProfileLevelFormat(formatChain.getLast(), profile, bufferSize));
                }

                final MediaFormat format = formatChain.find(new FormatChain.FormatAttempt<MediaFormat>() {
                    @Override
                    public boolean tryFormat(MediaFormat mediaFormat) {
                        try {
                            codec.configure(mediaFormat,
                                    null,           // surface
                                    null,           // crypto
                                    MediaCodec.CONFIGURE_FLAG_ENCODE);

                            inputSurface = codec.createInputSurface();
                            codec.start();
                            return true;
                        } catch (IllegalArgumentException|IllegalStateException|MediaCodec.CryptoException e) {
                            LOGGER.warn("Failed to configure MediaCodec - {}", e.getMessage());
                        } catch (NullPointerException e) {
                            LOGGER.warn("Failed to start MediaCodec - {}", e.getMessage());
                        }
                        // The codec is reset so the next format can be configured.
                        if (inputSurface!=null) {
                            inputSurface.release();
                            inputSurface = null;
                        }
                        try {
                            codec.reset();
                        } catch (IllegalStateException e) {
                            LOGGER.warn("Failed to reset MediaCodec - {}", e.getMessage());
                        }
                        return false;
                    }
                }, true);
                LOGGER.debug("Configure media format={}", format);

                // The surface is handed to the output only if one was created.
                if (surfaceOutput!=null && inputSurface!=null) {
                    surfaceOutput.attachSurface(inputSurface);
                }

                LOGGER.trace("-");
            }
        });
    }

    @Override
    public synchronized void onStart() {
        LOGGER.trace("+");
        // Never configured, so there is nothing to release.
        if(workerThread==null) {
            LOGGER.trace("- not started");
            return;
        }
        // 1. disconnect encoder output target
        // 2. signal EOS to MediaCodec
        // 3. wait until encoder EOS
        // 4. release surface
        // 5. release MediaCodec
        // 6. stop worker thread
        final CountDownLatch configured = new CountDownLatch(1);
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                configured.countDown();
            }
        });
        try {
            configured.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (surfaceOutput!=null && inputSurface!=null) {
            // The output is detached first so nothing keeps drawing into a surface that is about
            // to be released.
            surfaceOutput.attachSurface(null);
        }

        boolean eosSignaled = false;
        try {
            LOGGER.debug("Signal EOS");
            if (codec!=null) {
                codec.signalEndOfInputStream();
                eosSignaled = true;
            }
        } catch (IllegalStateException e) {
            LOGGER.warn("Failed to signal EOS - {}", e.getMessage());
        }

        // Returns only after an END_OF_STREAM output buffer or a fatal codec error has been handled,
        // or on interrupt.
        if (eosSignaled) {
            callbackHandler.awaitEndOfStream();
        }
        callbackHandler = null;

        LOGGER.debug("Release surface");
        if (inputSurface!=null) {
            inputSurface.release();
            inputSurface = null;
        }

        try {
            LOGGER.debug("Stop and release codec");
            if (codec!=null) {
                codec.stop();
                codec.release();
                codec = null;
            }
        } catch (IllegalStateException e) {
            LOGGER.warn("Failed to stop and release codec\n", e);
        }

        LOGGER.debug("Quit looper");
        // quitSafely lets messages already posted run before the looper exits.
        workerHandler.getLooper().quitSafely();
        workerHandler = null;

        try {
            LOGGER.debug("Join worker thread");
            workerThread.join();
            workerThread = null;
        } catch (InterruptedException e) {
            LOGGER.warn("Failed to stop looper\n", e);
            // The interrupt flag is restored; workerThread stays set in this case.
            Thread.currentThread().interrupt();
        }

        LOGGER.trace("-");
    }

    @androidx.annotation.VisibleForTesting
    public Handler getWorkerHandler() {
        return workerHandler;
    }

    @Override
    public MediaCodecSurfaceEncoder requestKeyFrame() {
        LOGGER.debug("Request key frame");
        if (codec!=null) {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            try {
                codec.setParameters(params);
            } catch (Exception e) {
                LOGGER.warn("Failed to set PARAMETER_KEY_REQUEST_SYNC_FRAME - {}", e.getMessage());
            }
        }
        if (callbackHandler!=null) {
            callbackHandler.requestKeyFrame();
        }
        return this;
    }

    @Override
    public MediaCodecSurfaceEncoder setBitrateProvider(BitrateProviderImpl bitrateProvider) {
        this.bitrateProvider = bitrateProvider;
        return this;
    }

    /**
     * Read only when onConfigure's posted work runs, so set it before then.
     */
    public MediaCodecSurfaceEncoder setCodecCallback(MediaCodec.Callback codecCallback) {
        this.codecCallback = codecCallback;
        return this;
    }

    /**
     * Used to create the codec on each onConfigure.
     */
    public MediaCodecSurfaceEncoder setEncodeMode(CodecCreatorImpl encodeMode) {
        this.encodeMode = encodeMode;
        return this;
    }

    /**
     * Passes every codec callback on to the delegate; with a null delegate each call does nothing.
     */
    private static class ForwardingCodecCallback extends MediaCodec.Callback {
        private final MediaCodec.Callback delegate;

        public ForwardingCodecCallback(MediaCodec.Callback callback) {
            this.delegate = callback;
        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            if (delegate!=null) {
                delegate.onError(codec, e);
            }
        }

        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            if (delegate!=null) {
                delegate.onInputBufferAvailable(codec, index);
            }
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            if (delegate!=null) {
                delegate.onOutputBufferAvailable(codec, index, info);
            }
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            if (delegate!=null) {
                delegate.onOutputFormatChanged(codec, format);
            }
        }
    }

    /**
     * Sends codec output to the sink and tracks end of stream. Waiters on awaitEndOfStream are
     * woken through this object's monitor.
     */
    private static class EncoderCallbackHandler extends ForwardingCodecCallback {

        private final EncodedFrameSink sink;
        private boolean keyFrameRequested;
        private boolean endOfStream;

        public EncoderCallbackHandler(MediaCodec.Callback callback, EncodedFrameSink sink) {
            super(callback);
            this.sink = sink;
        }

        public synchronized void requestKeyFrame() {
            LOGGER.trace("");
            keyFrameRequested = true;
        }

        /**
         * Loops on the flag so spurious wakeups do not end the wait. An interrupt ends it early
         * with the flag restored.
         */
        public synchronized void awaitEndOfStream() {
            LOGGER.trace("+");
            try {
                while (!endOfStream) {
                    wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            LOGGER.trace("-");
        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            super.onError(codec, e);
            LOGGER.warn("ex:{}", e.getMessage());
            if (!e.isRecoverable() && !e.isTransient()) {
                synchronized (this) {
                    endOfStream = true;
                    notifyAll();
                }
            }
        }

        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            super.onInputBufferAvailable(codec, index);
            LOGGER.trace("index:{}", index);
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            super.onOutputBufferAvailable(codec, index, info);
            LOGGER.trace("+ index:{} offset:{} size:{} pts:{} flags:0x{}", index, info.offset, info.size, info.presentationTimeUs, Integer.toHexString(info.flags));
            if (sink==null) {
                LOGGER.trace("-");
                return;
            }

            ByteBuffer outputBuffer = codec.getOutputBuffer(index);
            // Narrows the buffer to the valid bytes; offset and size are still passed to the sink
            // as well.
            outputBuffer.position(info.offset);
            outputBuffer.limit(info.offset+info.size);

            // Codec config buffers go only to onCodecConfig, never to onFrame. They also clear a
            // pending request, since the config has just been sent.
            if ((info.flags&MediaCodec.BUFFER_FLAG_CODEC_CONFIG)>0) {
                LOGGER.info("Got CODEC_CONFIG 0x{}", Integer.toHexString(info.flags));
                sink.onCodecConfig(outputBuffer, info.offset, info.size);
                keyFrameRequested = false;
            } else {
                if ((info.flags&MediaCodec.BUFFER_FLAG_KEY_FRAME)>0) {
                    LOGGER.info("Got KEY_FRAME 0x{}", Integer.toHexString(info.flags));

                    // Rebuilds the config from csd-0 followed by csd-1 so a receiver can start
                    // decoding at this key frame. For example, 20 and 8 remaining bytes give a
                    // 28-byte buffer starting at offset 0. Nothing is sent unless both are
                    // present.
                    if (keyFrameRequested) {
                        keyFrameRequested = false;
                        LOGGER.debug("Generate codec config");
                        try {
                            MediaFormat outputFormat = codec.getOutputFormat();
                            ByteBuffer csd0 = outputFormat.getByteBuffer("csd-0");
                            ByteBuffer csd1 = outputFormat.getByteBuffer("csd-1");
                            if (csd0!=null && csd1!=null) {
                                ByteBuffer codecConfig = ByteBuffer.allocateDirect(csd0.remaining()+csd1.remaining());
                                codecConfig.put(csd0);
                                codecConfig.put(csd1);
                                // Back to position 0 so the sink reads from the start.
                                codecConfig.rewind();
                                sink.onCodecConfig(codecConfig, 0, codecConfig.remaining());
                            }
                        } catch (IllegalStateException e) {
                            LOGGER.warn("Failed to get output format\n", e);
                        }
                    }
                }
                if ((info.flags&MediaCodec.BUFFER_FLAG_PARTIAL_FRAME)>0) {
                    LOGGER.debug("Got PARTIAL_FRAME 0x{}", Integer.toHexString(info.flags));
                }

                // An END_OF_STREAM buffer also reaches onFrame, possibly with size 0.
                sink.onFrame(outputBuffer, info.offset, info.size, info.presentationTimeUs, info.flags);
            }

            // Checked after delivery, so data carried in the final buffer is passed on before
            // onEndOfStream.
            if ((info.flags&MediaCodec.BUFFER_FLAG_END_OF_STREAM)>0) {
                LOGGER.info("Got END_OF_STREAM 0x{}", Integer.toHexString(info.flags));
                sink.onEndOfStream();
                synchronized (this) {
                    endOfStream = true;
                    notifyAll();
                }
            }
            try {
                // The buffer goes back to the codec once the sink returns, so the sink must copy
                // any bytes it keeps.
                codec.releaseOutputBuffer(index, false);
            } catch (Exception e) {
                LOGGER.warn("Failed to release output buffer\n", e);
            }
            LOGGER.trace("-");
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            super.onOutputFormatChanged(codec, format);
            LOGGER.debug("format:{}", format);
            if (sink!=null) {
                sink.onOutputFormatChanged(format.getInteger(MediaFormat.KEY_WIDTH),
                        format.getInteger(MediaFormat.KEY_HEIGHT));
            }
            synchronized (this) {
                // A format change clears the flag, so a later awaitEndOfStream waits for a new
                // END_OF_STREAM.
                endOfStream = false;
            }
        }
    }
}
