/*
 * Synthesises a list of sine tones into PCM on a worker thread, cuts the samples into fixed-size
 * frames for the sink, and finishes with an end-of-stream packet. Tones are added beforehand
 * through addTone, the sink and listener through the setters, and start fixes the format and
 * launches the worker. The worker calls onStopped as it begins, onTone before each tone, and
 * onStarted only after the end-of-stream packet, which SyncToneListener uses to let a caller block
 * until all tones have been written.
 */
package com.galsario.media.audio;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToneGenerator {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    private final List<Tone> tones = new ArrayList<>();

    private ToneListener listener;
    private AudioSink sink;

    private int sampleRate;
    private int frameSizeBytes;
    private int sampleBits;
    private int channelCount;

    private Thread worker;

    public ToneGenerator() {
        logger.trace("");
    }

    public synchronized ToneGenerator addTone(final Tone tone) {
        tones.add(tone);
        return this;
    }

    public ToneGenerator setListener(final ToneListener listener) {
        this.listener = listener;
        return this;
    }

    public ToneGenerator setSink(final AudioSink sink) {
        this.sink = sink;
        return this;
    }

    public synchronized boolean start(int sampleRate, int sampleBits, int samplePerFrame, int channelCount) {
        logger.trace("sampleRate:{} sampleBits:{} samplePerFrame:{} channelCount:{}",
                sampleRate, sampleBits, samplePerFrame, channelCount);
        this.sampleRate = sampleRate;
        this.sampleBits = sampleBits;
        // Frame size in bytes: 160 samples per frame, 2 channels and 16 bits give 160 * 2 * 16 / 8
        // = 640 bytes.
        this.frameSizeBytes = samplePerFrame * channelCount * sampleBits / 8;
        this.channelCount = channelCount;

        logger.debug("frameSamples:{} frameSizeInByte:{}", samplePerFrame, frameSizeBytes);

        worker = new Thread(toneWorkerRunnable);
        worker.setName("ToneWorker");
        worker.start();

        return true;
    }

    /**
     * The worker checks for interrupts only between tones, so join waits for the current tone to
     * finish, and the end-of-stream packet is still sent.
     */
    public void stop() {
        logger.trace("");
        if (worker != null) {
            worker.interrupt();
            try {
                worker.join();
            } catch (InterruptedException ignore) {
            }
            worker = null;
        }
    }

    private final Runnable toneWorkerRunnable = new Runnable() {
        @Override
        public void run() {
            logger.debug("+");
            if (listener != null) {
                listener.onStopped(ToneGenerator.this);
            }
            try {
                logger.debug("list:{}", tones.size());

                Iterator<Tone> toneIterator = tones.iterator();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

                // Radians per sample per hertz; multiplied by a tone's frequency it gives the
                // phase step, and i restarts at zero for each tone, so every tone starts at phase
                // zero.
                double m = 2.0d * Math.PI / sampleRate;

                // Thread.interrupted also clears the interrupt flag when it sees it.
                while (!Thread.interrupted() && toneIterator.hasNext()) {
                    Tone tone = toneIterator.next();

                    logger.debug("tone:{}", tone);

                    if (listener != null) {
                        listener.onTone(ToneGenerator.this, tone);
                    }
                    final double mStep = m * tone.getFrequency();
                    // Samples per channel are duration * sampleRate / 1000, so 500 and 8000 give
                    // 4000; each sample is written once per channel, interleaved.
                    for (int i = 0; i < tone.getDuration() * sampleRate / 1000; i++) {
                        double signal = Math.sin(i * mStep) * tone.getAmplitude();
                        for (int j = 0; j < channelCount; j++) {
                            switch (sampleBits) {
                                case 8:
                                    // 8-bit PCM is unsigned and centred on 128: a signal of 1.0
                                    // gives 255 and -1.0 gives 1.
                                    dataOutputStream.writeByte((byte) Math.round(((signal * 127.0d) + 128.0d)));
                                    break;
                                case 16:
                                    // writeShort is big-endian, so reversing the bytes first gives
                                    // little-endian samples; a signal of 1.0 becomes 32767.
                                    dataOutputStream.writeShort(Short.reverseBytes((short) (signal * 32767.0d)));
                                    break;
                                case 32:
                                    // Float samples are written as their IEEE bits, lowest byte
                                    // first, which is little-endian.
                                    final int data = Float.floatToIntBits((float) signal);
                                    dataOutputStream.write(new byte[]{
                                            (byte) (data),
                                            (byte) (data >> 8),
                                            (byte) (data >> 16),
                                            (byte) (data >> 24)
                                    });
                                    break;
                            }
                        }
                    }

                    // Under one frame, the bytes stay in the stream and the next tone's samples
                    // are appended to them.
                    if (outputStream.size() < frameSizeBytes) {
                        // not enough data to write for fixed size frame
                        continue;
                    }

                    if (sink != null) {
                        byte[] data = outputStream.toByteArray();
                        int offset = 0;
                        // With 640-byte frames and 1500 bytes buffered, frames at offsets 0 and
                        // 640 go out and the last 220 bytes are kept. Each wrapped view shares the
                        // whole array and starts at offset, which matches the packet offset that
                        // array-based consumers such as the SLES player index with.
                        while (data.length - offset >= frameSizeBytes) {
                            // write one frame at a time
                            sink.write(
                                    new AudioPacket(0, offset, frameSizeBytes, 0),
                                    ByteBuffer.wrap(data, offset, frameSizeBytes)
                            );
                            offset += frameSizeBytes;
                        }

                        outputStream.reset();
                        // keep the remainder that does not fill a whole frame
                        if (offset < data.length) {
                            outputStream.write(data, offset, data.length - offset);
                        }
                    }
                }
            } catch (IOException e) {
                logger.warn("Failed to write output - {}", e.getMessage());
            }

            // inject EOS to indicate completion of ToneGenerator
            if (sink != null) {
                sink.write(
                        new AudioPacket(AudioPacket.FLAG_END_OF_STREAM, 0, 0, 0),
                        ByteBuffer.allocate(0)
                );
            }

            if (listener != null) {
                listener.onStarted(ToneGenerator.this);
            }

            logger.debug("-");
        }
    };

    public interface ToneListener {
        void onTone(ToneGenerator generator, Tone tone);

        void onStarted(ToneGenerator generator);

        void onStopped(ToneGenerator generator);
    }

    /**
     * Blocks awaitReady callers until onStarted, which the worker calls at the very end of
     * generation; onStopped, called as the worker begins, clears the flag so a reused listener
     * waits again.
     */
    public static class SyncToneListener implements ToneGenerator.ToneListener {
        private boolean ready;

        @Override
        public void onTone(ToneGenerator generator, Tone tone) {
            logger.trace("tone:{}", tone);
        }

        @Override
        public synchronized void onStarted(ToneGenerator generator) {
            logger.trace("");
            ready = true;
            notifyAll();
        }

        @Override
        public synchronized void onStopped(ToneGenerator generator) {
            logger.trace("");
            ready = false;
        }

        public synchronized void awaitReady() throws InterruptedException {
            logger.trace("");
            // The loop guards against spurious wakeups; ready is read and written only under this
            // object's monitor.
            while (!ready) {
                wait();
            }
        }
    }
}
