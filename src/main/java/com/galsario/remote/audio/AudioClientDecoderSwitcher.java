/*
 * Sits between an AudioClient and a list of weakly held sinks. The client reports a format and
 * encoded buffers through onFormat and onBuffer. A new, valid format rebuilds the decoder, which
 * is created with this object as its argument, while setFormat and write pass format and data on
 * to every live sink. The decoder's sample bits come from the format, but drop to 16 while any
 * live SampleBitsAwareSink lacks high-bit support, so adding or removing sinks can rebuild the
 * decoder. Callbacks run on the executor when there is one, otherwise inline, and the shared
 * format, decoder, sampleBits and sinks are read and changed under the instance lock.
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A delegate that delays decoder creation until the audio format is received.
 *
 * Also provides dynamic switching of sample bits:
 * * If one of the sinks is not able to handle the sample bits, switch to 16 bits if possible.
 * * When such a sink is removed, switch back to the best fit for the remaining sinks.
 */
public class AudioClientDecoderSwitcher extends AudioDelegateBase {
    private final Logger logger = LoggerFactory.getLogger("ST-Audio");

    /**
     * Fallback sample bits used whenever a registered sink cannot take higher bits.
     */
    private final int defaultSampleBits = 16;
    /**
     * Sinks are held weakly, so registering does not keep a sink alive; an entry whose referent
     * was collected returns null from get() and is skipped, but it stays in the list.
     */
    private final List<WeakReference<AudioSink>> sinks = new ArrayList<>();

    private AudioDecoder decoder;
    private AudioSink.DecoderFactory<AudioDecoder> decoderFactory;
    private AudioFormat format;
    /**
     * Sample bits the current decoder was built with; updated only when reconfigure actually
     * produced a decoder.
     */
    private int sampleBits;
    private boolean opened;

    public AudioClientDecoderSwitcher(@NonNull AudioClient client, @Nullable AudioClientParams params) {
        super(client, params);
        decoderFactory = new DefaultDecoderFactory();
    }

    /**
     * A sink already present by identity is ignored. If a format is known, the sink is configured
     * and opened right away so it can take data without waiting for another format.
     */
    @Override
    public synchronized void addSink(@NonNull AudioSink sink) {
        // skip when already exists
        for (WeakReference<AudioSink> ref : sinks) {
            if (ref.get() == sink) {
                return;
            }
        }
        if (format != null) {
            int targetSampleBits = sampleBits;
            if (sink instanceof SampleBitsAwareSink) {
                // Example: the decoder runs at 24 bits and a sink without high-bit support is
                // added, so the decoder is rebuilt at 16 and the new sink is set to 16 as well;
                // with no decoder yet, nothing is rebuilt.
                if (!((SampleBitsAwareSink) sink).supportsHighBits() && decoder != null && sampleBits != defaultSampleBits) {
                    reconfigure(format, defaultSampleBits);
                    targetSampleBits = defaultSampleBits;
                }
            }
            sink.setFormat(format.sampleRate, targetSampleBits, format.frameSize, format.channels);
            if (sink instanceof AudioEncoder) {
                ((AudioEncoder) sink).open();
            } else if (sink instanceof AudioPlayer) {
                ((AudioPlayer) sink).open();
            }
        }
        // The sink is added only after it has been configured.
        sinks.add(new WeakReference<>(sink));
    }

    /**
     * Removes the first entry matching by identity, then re-picks the bits for whatever sinks
     * remain. Example: with a 24-bit format, removing the only sink without high-bit support makes
     * selectSampleBits return 24 instead of the current 16, so the decoder is rebuilt at 24. This
     * recheck runs even when the sink was not registered.
     */
    @Override
    public synchronized void removeSink(@NonNull AudioSink sink) {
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

        if (format != null && decoder != null) {
            int targetSampleBits = selectSampleBits(format);
            if (sampleBits != targetSampleBits) {
                reconfigure(format, targetSampleBits);
            }
        }

    }

    /**
     * Only acts after open; it closes the client before the decoder. The stored format is kept.
     */
    @Override
    public void close() {
        logger.info("+");
        if (opened) {
            getClient().close();
            opened = false;
            if (decoder != null) {
                decoder.close();
                decoder = null;
            }
        }
        logger.info("-");
    }

    /**
     * Called with decoded-output parameters; each live sink is reconfigured, then reopened if it
     * is an encoder or a player, while other sink types only get setFormat.
     */
    @Override
    public void setFormat(int sampleRate, int sampleBits, int frameSize, int channels) {
        for (int i = 0; i < sinks.size(); ++i) {
            AudioSink sink = sinks.get(i).get();
            if (sink != null) {
                sink.setFormat(sampleRate, sampleBits, frameSize, channels);
                if (sink instanceof AudioEncoder) {
                    ((AudioEncoder) sink).open();
                } else if (sink instanceof AudioPlayer) {
                    ((AudioPlayer) sink).open();
                }
            }
        }
    }

    /**
     * Every live sink receives the same packet and buffer objects.
     */
    @Override
    public void write(@NonNull AudioPacket info, @NonNull ByteBuffer buffer) {
        for (int i = 0; i < sinks.size(); ++i) {
            AudioSink sink = sinks.get(i).get();
            if (sink != null) {
                sink.write(info, buffer);
            }
        }
    }

    /**
     * The runnable takes the lock itself because, on the executor, it runs after this synchronized
     * method has returned.
     */
    @Override
    synchronized public void onFormat(@NonNull AudioFormat format) {
        logger.trace("");

        final Runnable onFormatRunner = () -> {
          synchronized (this) {
            logger.trace("post onFormat");

            super.onFormat(format);

            // Create decoder only when received a different audio format
            if (!format.equals(this.format) && format.isValid()) {
                // The old decoder is closed and cleared here so that reconfigure does not close it
                // a second time.
                if (decoder != null) {
                    decoder.close();
                    decoder = null;
                }

                this.format = format;

                int sampleBits = selectSampleBits(format);
                reconfigure(format, sampleBits);
            }
          }
        };

        ExecutorService executor = getExecutor();
        if (executor != null) {
            executor.submit(onFormatRunner);
        } else {
            onFormatRunner.run();
        }
    }

    /**
     * Replaces the decoder with a new one for the given bits. Only DefaultDecoderFactory receives
     * the bits at creation; other factories get them through setFormat afterwards. If the factory
     * returns null, the decoder field stays null and sampleBits keeps its old value.
     */
    private void reconfigure(@NonNull AudioFormat format, int sampleBits) {
        logger.trace("sampleBit:{}", sampleBits);
        final AudioSink.Codec codec = CodecUtils.toCodecType(format.codec);

        if (decoder != null) {
            decoder.close();
        }
        if (decoderFactory instanceof DefaultDecoderFactory) {
            final DefaultDecoderFactory defaultDecoderFactory = (DefaultDecoderFactory) decoderFactory;
            decoder = defaultDecoderFactory.create(codec, this, sampleBits);
        } else {
            decoder = decoderFactory.create(codec, this);
        }

        if (decoder != null) {
            this.sampleBits = sampleBits;
            decoder.setFormat(format.sampleRate, sampleBits, format.frameSize, format.channels);
            decoder.open();
        }
    }

    /**
     * The output is set before the client is opened so the client has a destination from the
     * moment it starts; repeated calls do nothing until close.
     */
    @Override
    public void open() {
        logger.trace("+");
        if (!opened) {
            final AudioClient client = getClient();

            client.setOutput(this);
            client.open();

            opened = true;
        }
        logger.trace("-");
    }

    /**
     * Returns the format's bits unless any live SampleBitsAwareSink reports no high-bit support,
     * in which case it returns 16. Example: a 24-bit format with sinks [high-bit capable, not
     * capable] gives 16. An empty list or only collected sinks gives the format's bits.
     */
    public int selectSampleBits(@NonNull AudioFormat format) {
        int sampleBit = format.sampleBits;
        for (int i = 0; i < sinks.size(); ++i) {
            AudioSink sink = sinks.get(i).get();
            if (sink != null) {
                if (sink instanceof SampleBitsAwareSink) {
                    if (!((SampleBitsAwareSink) sink).supportsHighBits()) {
                        sampleBit = defaultSampleBits;
                        break;
                    }
                }
            }
        }
        return sampleBit;
    }

    @VisibleForTesting
    public void setDecoderFactory(AudioSink.DecoderFactory<AudioDecoder> decoderFactory) {
        this.decoderFactory = decoderFactory;
    }

    /**
     * On the executor path the buffer is copied, because the task runs later and the caller's
     * buffer could change by then; the inline path uses the caller's buffer directly.
     */
    @Override
    synchronized public void onBuffer(@NonNull AudioBufferInfo info, ByteBuffer buffer) {
        ExecutorService executor = getExecutor();
        if (executor != null) {
            buffer = BufferUtils.copy(buffer);
        }
        final ByteBuffer buf = buffer;

        final Runnable onBufferRunner = () -> {
          synchronized (this) {
            super.onBuffer(info, buf);
            // A null buffer still reaches super.onBuffer but is not decoded, and nothing is
            // decoded while there are no sinks or no decoder.
            if (sinks.size() > 0 && decoder != null && buf != null) {
                final AudioPacket packet = CodecUtils.toPacket(info);
                decoder.write(packet, buf);
            }
          }
        };

        if (executor != null) {
            executor.submit(onBufferRunner);
        } else {
            onBufferRunner.run();
        }
    }
}
