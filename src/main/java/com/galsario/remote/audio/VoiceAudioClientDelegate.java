/*
 * Handles the same client-to-sink path without locking. open attaches this object as the client's
 * output, and then onFormat and onBuffer run on the client's executor when one exists, or inline
 * otherwise. Tasks are not submitted after the executor shuts down, and a rejected submit is
 * logged, so that format or buffer is lost. close also forgets the format, so after reopening, the
 * same format counts as new and a decoder is built again. Sink registration only changes which
 * sinks receive data; unlike the switcher, it never rebuilds the decoder.
 */
package com.galsario.remote.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.media.audio.AudioDecoder;
import com.galsario.media.audio.AudioEncoder;
import com.galsario.media.audio.AudioPacket;
import com.galsario.media.audio.AudioPlayer;
import com.galsario.media.audio.AudioSink;
import com.galsario.remote.utils.BufferUtils;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Works like the decoder switcher, except the decoder always uses the format's own sample bits.
 * Sinks are kept in a copy-on-write list, so delivery iterates a stable snapshot.
 */
public class VoiceAudioClientDelegate extends AudioDelegateBase {
    private final Logger logger = LoggerFactory.getLogger("ST-Audio");

    /**
     * Weak references keep registered sinks from being held alive here; collected entries stay in
     * the list and are skipped.
     */
    private final List<WeakReference<AudioSink>> sinks = new CopyOnWriteArrayList<>();

    private AudioDecoder decoder;
    /**
     * setDecoderFactory can replace this; a null factory is tolerated by onFormat, which then
     * leaves no decoder.
     */
    private AudioSink.DecoderFactory<AudioDecoder> decoderFactory = new DefaultDecoderFactory();
    private AudioFormat format;
    private boolean opened;

    public VoiceAudioClientDelegate(AudioClient client, @Nullable AudioClientParams params) {
        super(client, params);
        decoderFactory = new DefaultDecoderFactory();
    }

    /**
     * A sink already present by identity is ignored. If a format is known, the sink is set to the
     * format's own bits and opened at once.
     */
    @Override
    public void addSink(@NonNull AudioSink sink) {
        // skip when already exists
        for (WeakReference<AudioSink> ref : sinks) {
            if (ref.get() == sink) {
                return;
            }
        }

        if (format != null) {
            sink.setFormat(format.sampleRate, format.sampleBits, format.frameSize, format.channels);
            if (sink instanceof AudioEncoder) {
                ((AudioEncoder) sink).open();
            } else if (sink instanceof AudioPlayer) {
                ((AudioPlayer) sink).open();
            }
        }

        sinks.add(new WeakReference<>(sink));
    }

    /**
     * Removes the first entry matching by identity; a sink that is not found leaves the list
     * unchanged.
     */
    @Override
    public void removeSink(@NonNull AudioSink sink) {
        WeakReference<AudioSink> removal = null;
        for (WeakReference<AudioSink> ref : sinks) {
            if (ref.get() == sink) {
                removal = ref;
                break;
            }
        }
        if (removal != null) {
            sinks.remove(removal);
        }
    }

    /**
     * Only acts after open. Clearing format here lets an identical format after a reopen rebuild
     * the decoder.
     */
    @Override
    public void close() {
        logger.trace("");
        if (opened) {
            getClient().close();
            opened = false;
            if (decoder != null) {
                decoder.close();
                decoder = null;
            }
            format = null;
        }
    }

    /**
     * Each live sink is reconfigured, then reopened if it is an encoder or a player.
     */
    @Override
    public void setFormat(int sampleRate, int sampleBits, int frameSize, int numChannels) {
        for (WeakReference<AudioSink> ref : sinks) {
            AudioSink sink = ref.get();
            if (sink != null) {
                sink.setFormat(sampleRate, sampleBits, frameSize, numChannels);
                if (sink instanceof AudioEncoder) {
                    ((AudioEncoder) sink).open();
                } else if (sink instanceof AudioPlayer) {
                    ((AudioPlayer) sink).open();
                }
            }
        }
    }

    /**
     * Iterates a snapshot of the list, so a sink added during delivery does not get this packet.
     */
    @Override
    public void write(@NonNull AudioPacket info, @NonNull ByteBuffer buffer) {
        for (WeakReference<AudioSink> ref : sinks) {
            AudioSink sink = ref.get();
            if (sink != null) {
                sink.write(info, buffer);
            }
        }
    }

    @Override
    public void onFormat(@NonNull AudioFormat format) {
        final Runnable onFormatRunner = new Runnable() {
            @Override
            public void run() {
                // The qualified super call is needed because this code sits inside an anonymous
                // Runnable, whose own super is Object.
                VoiceAudioClientDelegate.super.onFormat(format);

                // Create decoder only when received a different audio format
                if (!format.equals(VoiceAudioClientDelegate.this.format) && format.isValid()) {
                    if (decoder != null) {
                        decoder.close();
                        decoder = null;
                    }

                    VoiceAudioClientDelegate.this.format = format;

                    // With a null factory the decoder stays null after the close above, so
                    // incoming buffers are not decoded until a factory is set and a different
                    // format arrives.
                    if (decoderFactory != null) {
                        final AudioSink.Codec codec = CodecUtils.toCodecType(format.codec);
                        if (decoderFactory instanceof DefaultDecoderFactory) {
                            // no sink-based selection here, so use the format's own sample bits
                            final DefaultDecoderFactory defaultDecoderFactory = (DefaultDecoderFactory) decoderFactory;
                            decoder = defaultDecoderFactory.create(codec, VoiceAudioClientDelegate.this, VoiceAudioClientDelegate.this.format.sampleBits);
                        } else {
                            decoder = decoderFactory.create(codec, VoiceAudioClientDelegate.this);
                        }
                    } else {
                        logger.warn("VoiceAudioClientDelegate's factory should not null");
                    }



                    if (decoder != null) {
                        decoder.setFormat(
                                VoiceAudioClientDelegate.this.format.sampleRate,
                                VoiceAudioClientDelegate.this.format.sampleBits,
                                VoiceAudioClientDelegate.this.format.frameSize,
                                VoiceAudioClientDelegate.this.format.channels
                        );
                        decoder.open();
                    }
                } else {
                    logger.warn("VoiceAudioClientDelegate Format not change, skip to create/open decoder twice");
                }
            }
        };

        // Submission is skipped if the executor is already shut down. It can still be rejected,
        // for example when shutdown happens between the check and the submit, and in that case the
        // exception is logged and the format is lost.
        ExecutorService executor = getExecutor();
        if (executor != null) {
            try {
                if (!executor.isShutdown()) {
                    executor.submit(onFormatRunner);
                } else {
                    logger.debug("VoiceAudioClientDelegate executor had shutdown");
                }
            } catch (RejectedExecutionException e) {
                logger.error("OnBuffer with isShutdown:{} exception:\n", executor.isShutdown(), e);
            }
        } else {
            onFormatRunner.run();
        }
    }

    /**
     * Sets the output before opening the client; a second call only logs a warning.
     */
    @Override
    public void open() {
        logger.trace("");
        if (!opened) {
            final AudioClient client = getClient();

            client.setOutput(this);
            client.open();
            opened = true;
        } else {
            logger.warn("VoiceAudioClientDelegate already opened");
        }
    }

    @VisibleForTesting
    public void setDecoderFactory(AudioSink.DecoderFactory<AudioDecoder> decoderFactory) {
        this.decoderFactory = decoderFactory;
    }

    /**
     * The buffer is copied only when it will be processed later on the executor.
     */
    @Override
    public void onBuffer(@NonNull AudioBufferInfo info, ByteBuffer buffer) {
        ExecutorService executor = getExecutor();
        if (executor != null) {
            buffer = BufferUtils.copy(buffer);
        }
        final ByteBuffer buf = buffer;
        final Runnable onBufferRunner = () -> {
            // The decoder is read once into a local so that a concurrent onFormat replacing the
            // field cannot change which decoder gets this packet between the check and the write.
            final AudioDecoder currentDecoder = this.decoder;
            super.onBuffer(info, buf);
            if (sinks.size() > 0 && currentDecoder != null && buf != null) {
                final AudioPacket packet = CodecUtils.toPacket(info);
                currentDecoder.write(packet, buf);
            }
        };

        // Same shutdown and rejection handling as onFormat; a buffer that cannot be submitted is
        // dropped.
        if (executor != null) {
            try {
                if (!executor.isShutdown()) {
                    executor.submit(onBufferRunner);
                } else {
                    logger.debug("VoiceAudioClientDelegate executor had shutdown");
                }
            } catch (RejectedExecutionException e) {
                logger.error("OnBuffer with isShutdown:{} exception:\n", executor.isShutdown(), e);
            }
        } else {
            onBufferRunner.run();
        }
    }
}
