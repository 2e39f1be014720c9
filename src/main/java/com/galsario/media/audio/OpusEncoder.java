/*
 * Encodes PCM packets to Opus with an Android MediaCodec on API 29 and later; below that it only
 * logs warnings. open() configures and starts the codec, and encode() copies each packet into a
 * codec input buffer. An OutputThread, started on the first encode, drains encoded frames and
 * writes them to the sink from the parent AudioEncoder. That thread also captures codec-specific
 * data into codecConfig, and failures on either side become error packets for the sink. close()
 * stops the thread before stopping and releasing the codec, so the thread never touches a released
 * codec.
 */
package com.galsario.media.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.ChecksSdkIntAtLeast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(api = 29)
public class OpusEncoder extends AudioEncoder {
    private final static Logger LOG = LoggerFactory.getLogger("ST-Media");

    /**
     * Created lazily by the first encode() after open and cleared by close().
     */
    private Thread encoderThread = null;
    private MediaCodec codec;
    /**
     * Filled by the output thread when the codec reports its output format; null until then.
     */
    private byte[] codecConfig;

    public OpusEncoder(AudioSink sink) {
        super(sink);
        LOG.trace("");
    }

    /**
     * The annotation lets lint treat calls guarded by this check as meeting the class's API 29
     * requirement.
     */
    @ChecksSdkIntAtLeast(api = 29)
    private boolean isApiSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Reports a failure downstream as an error packet with an empty buffer, so the sink learns of
     * it without any payload.
     */
    private void handleError(Throwable e) {
        LOG.error("error:\n", e);
        AudioSink sink = getSink();
        if (sink != null) {
            AudioPacket error = AudioPacket.fromError(e);
            sink.write(error, ByteBuffer.allocate(0));
        }
    }

    @Override
    protected void close() {
        LOG.info("+");
        if (isApiSupported()) {
            if (encoderThread != null) {
                // The output loop checks the interrupt flag once per pass, so join waits for the
                // current dequeue (up to 100 ms) and any sink write in progress.
                encoderThread.interrupt();

                try {
                    encoderThread.join();
                } catch (InterruptedException e) {
                    LOG.warn("");
                }

                encoderThread = null;
            }

            if (codec != null) {
                try {
                    codec.stop();
                    codec.release();
                } catch (Exception ex) {
                    LOG.error("close ex:{}", ex.getMessage());
                }
                // The field is cleared whether or not stop() or release() threw.
                codec = null;
            }
        } else {
            LOG.warn("current sdk version is not support MediaCodec of Opus!");
        }

        LOG.info("-");
    }

    @Override
    protected void encode(@NonNull AudioPacket packet, @NonNull ByteBuffer buffer) {
        if (!isApiSupported()) {
            LOG.warn("current sdk version is not support MediaCodec of Opus!");
            return;
        }
        // A failed or missing open() leaves codec null, and packets are then dropped here.
        if (codec == null) {
            LOG.error("illegal state, codec is not init!");
            return;
        }

        if (encoderThread == null) {
            encoderThread = new OutputThread(codec);
            encoderThread.start();
        }

        try {
            // Waits up to 100 ms for a free input buffer; if none arrives, the packet is dropped
            // without an error.
            final int index = codec.dequeueInputBuffer(100 * 1000L);// us
            if (index >= 0) {
                buffer.position(packet.offset);
                // Narrows the caller's buffer to this packet's bytes, and after put() its position
                // equals the limit. A packet larger than the input buffer makes put() throw, which
                // is routed to handleError.
                buffer.limit((packet.offset + packet.size));
                final ByteBuffer input = codec.getInputBuffer(index);
                input.clear();

                input.put(buffer);

                int flags = 0;
                // -2 marks the end of stream packet
                if (packet.flags == AudioPacket.FLAG_END_OF_STREAM) {
                    flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                }

                // The codec gets packet.size bytes from offset 0 of the input buffer, with the
                // packet timestamp passed through as presentation time.
                codec.queueInputBuffer(index, 0, packet.size, packet.timestamp, flags);
            }
        } catch (Exception err) {
            handleError(err);
        }
    }

    @Override
    protected void open(int sampleRate, int sampleBits, int frameSize, int numChannels) {
        LOG.info("+");

        if (isApiSupported()) {
            final String type = "audio/opus";
            // Only sample rate and channel count shape the format, and the bit rate is fixed at 64
            // kbit/s. If creation or configuration fails, the codec is released and left null.
            MediaFormat format = MediaFormat.createAudioFormat(type, sampleRate, numChannels);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);

            try {
                codec = MediaCodec.createEncoderByType(type);
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
            } catch (Exception e) {
                LOG.error("create MediaCodec of Opus failed!\n", e);
                if (codec != null) {
                    codec.release();
                    codec = null;
                }
            }

        } else {
            LOG.warn("current sdk version is not support MediaCodec of Opus!");
        }

        LOG.info("-");
    }

    @Nullable
    public byte[] getCodecConfig() {
        return codecConfig;
    }

    private class OutputThread extends Thread {
        /**
         * The codec this thread drains, captured when the thread is created.
         */
        private final MediaCodec codec;

        public OutputThread(MediaCodec codec) {
            super("Opus-Encoder-Thread");
            this.codec = codec;
        }

        @Override
        public void run() {
            LOG.info("+");

            if (isApiSupported()) {

                final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                // Runs until interrupted; reaching end of stream does not end the loop.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        int index = codec.dequeueOutputBuffer(info, 100 * 1000L);
                        // Negative indices other than a format change, such as a timeout, just
                        // loop again.
                        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // The csd-0 buffer is copied for its full capacity into a fresh array.
                            final ByteBuffer config = codec.getOutputFormat().getByteBuffer("csd-0");
                            codecConfig = new byte[config.capacity()];
                            config.get(codecConfig);
                            continue;
                        }
                        if (index >= 0) {
                            final ByteBuffer buffer = codec.getOutputBuffer(index);
                            if (buffer != null) {
                                buffer.position(0);
                            }

                            final AudioSink sink = getSink();
                            if (sink != null) {
                                // An end-of-stream buffer is forwarded as an empty end-of-stream
                                // packet carrying only its timestamp, whatever data it holds.
                                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                                    sink.write(
                                            new AudioPacket(
                                                    AudioPacket.FLAG_END_OF_STREAM,
                                                    0,
                                                    0,
                                                    info.presentationTimeUs
                                            ),
                                            ByteBuffer.allocate(0)
                                    );
                                } else if (buffer != null) {
                                    int flags = 0;
                                    // Only an exact match marks a config packet; a buffer with the
                                    // config flag combined with other flags is sent with flags 0.
                                    if (info.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                                        flags = AudioPacket.FLAG_CODEC_CONFIG;
                                    }
                                    sink.write(
                                            new AudioPacket(
                                                    flags,
                                                    0,
                                                    info.size,
                                                    info.presentationTimeUs
                                            ),
                                            buffer
                                    );
                                }
                            }

                            // The buffer is cleared and returned to the codec even when there is
                            // no sink, so output keeps draining.
                            if (buffer != null) {
                                buffer.clear();
                            }
                            codec.releaseOutputBuffer(index, false);
                        }
                    } catch (Exception err) {
                        // The error is reported, and the loop carries on with the next dequeue.
                        handleError(err);
                    }
                }
            }
            LOG.info("-");
        }
    }
}
