/*
 * Captures audio from the platform AudioRecord and pushes each chunk it reads to the current sink
 * on a dedicated read thread. startCapture maps the requested format onto recorder settings,
 * builds the recorder (with playback capture on newer systems for sources that supply a media
 * projection), attaches echo cancellation and, for the microphone only, gain control and noise
 * suppression, then starts recording and the read thread. stopCapture undoes this in order: stop,
 * notify, interrupt and join the reader, release the effects, then release the recorder. The read
 * thread and both capture methods share audioRecord, so it is released only after the reader has
 * been joined.
 */
package com.galsario.media.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTimestamp;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.annotation.RequiresPermission;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordAudioSource extends SessionBuilderBase {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    public interface RecordingStateListener {
        void onRecordingStateChanged(boolean active, int session);
    }

    private RecordingStateListener listener;

    private Thread readThread;

    private final NonCommercialBannerBinding source;
    private AudioRecord audioRecord;
    /**
     * Effects created for the current recorder; stopCapture releases and clears them.
     */
    private final List<AudioEffect> effects = new ArrayList<>();

    /**
     * Static switches shared by all instances and read each time startCapture creates effects, so
     * changing one affects only captures started afterwards.
     */
    public static boolean aecEnabled = true;
    public static boolean agcEnabled = true;
    public static boolean nsEnabled = true;

    public RecordAudioSource(NonCommercialBannerBinding source) {
        super(source);
        logger.trace("");
        this.source = source;
        // Effects are listed only for logging; a failure here is logged and does not stop
        // construction.
        try {
            AudioEffect.Descriptor[] audioEffects = AudioEffect.queryEffects();
            logger.debug("AudioEffects={}", audioEffects != null ? audioEffects.length : 0);
            for (int i = 0; audioEffects != null && i < audioEffects.length; i++) {
                logger.debug("AudioEffects[" + i + "]=" + audioEffects[i].name);
            }
        } catch (Exception e) {
            logger.warn("Failed to query audio effects - {}", e.getMessage());
        }
    }

    private void notifyRecordingState() {
        boolean active = audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
        int session = audioRecord.getAudioSessionId();
        // Copied to a local so a concurrent setListener cannot make it null between the check and
        // the call.
        final RecordingStateListener listener = this.listener;
        if (listener != null) {
            listener.onRecordingStateChanged(active, session);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @RequiresPermission(android.Manifest.permission.RECORD_AUDIO)
    protected boolean startCapture(final int sampleRate, final int sampleDepth, final int samplePerFrame, final int channelCount)
            throws IllegalArgumentException, UnsupportedOperationException {

        logger.trace("sampleRate:{} sampleDepth:{} samplePerFrame:{} channelCount:{}",
                sampleRate, sampleDepth, samplePerFrame, channelCount);

        // Only a count of exactly 2 selects stereo; 1, 4 or any other value records mono.
        final int config =
                (channelCount == 2)
                        ? AudioFormat.CHANNEL_IN_STEREO
                        : AudioFormat.CHANNEL_IN_MONO;

        final int format;
        // 8 and 32 bits map to 8-bit and float PCM; 16 and any other depth, such as 24, fall back
        // to 16-bit PCM.
        switch (sampleDepth) {
            case 8:
                format = AudioFormat.ENCODING_PCM_8BIT;
                break;
            case 32:
                format = AudioFormat.ENCODING_PCM_FLOAT;
                break;
            case 16:
            default:
                format = AudioFormat.ENCODING_PCM_16BIT;
                break;
        }

        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, config, format);

        final int audioSource = source.getAudioSource();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The buffer is twice the platform minimum, so a 3840-byte minimum gives 7680 bytes.
            AudioRecord.Builder builder = AudioRecordBuilders.create()
                    .setAudioFormat(
                            new AudioFormat.Builder()
                                    .setEncoding(format)
                                    .setSampleRate(sampleRate)
                                    .setChannelMask(config)
                                    .build()
                    )
                    .setBufferSizeInBytes(minBufferSize * 2);
            // Playback capture and an explicit audio source are alternatives: on Q and later a
            // PlaybackCaptureSource records media-usage playback from its projection, and in every
            // other case the source id is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && source instanceof NonCommercialBannerBinding.PlaybackCaptureSource) {
                builder.setAudioPlaybackCaptureConfig(
                        PlaybackCaptureConfigs.create(((NonCommercialBannerBinding.PlaybackCaptureSource) source).getMediaProjection())
                                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                                .build()
                );
            } else {
                builder.setAudioSource(audioSource);
            }
            try {
                audioRecord = builder.build();
            } catch (UnsupportedOperationException e) {
                // The rethrown exception carries the source, format, rate, channel mask and
                // minimum buffer size so that a failed build can be diagnosed.
                StringBuilder errorMessage = new StringBuilder("Failed to build AudioRecord - " + e.getMessage());
                errorMessage.append("\naudioSource:").append(audioSource)
                        .append(" audioFormat:").append(format)
                        .append(" sampleRate:").append(sampleRate)
                        .append(" channelConfig:").append(config)
                        .append(" minBuffSize:").append(minBufferSize);
                throw new UnsupportedOperationException(errorMessage.toString());
            }
        } else {
            audioRecord = new AudioRecord(audioSource,
                    sampleRate,
                    config,
                    format,
                    minBufferSize * 2);
        }

        // Echo cancellation is tried for every source; if aecEnabled is false or create returns
        // null, the recorder runs without it. Each effect is bound to this recorder's session id.
        if (AcousticEchoCanceler.isAvailable()) {
            final AcousticEchoCanceler aec
                    = aecEnabled
                    ? AcousticEchoCanceler.create(audioRecord.getAudioSessionId())
                    : null;
            if (aec != null) {
                if (!aec.getEnabled()) {
                    int result = aec.setEnabled(true);
                    logger.info("Recorder AEC enable {}", (result == AudioEffect.SUCCESS) ? "success" : "failed (" + result + ")");
                } else {
                    logger.info("Recorder AEC enable by default");
                }
                effects.add(aec);
            }
        } else {
            logger.warn("Recorder AEC not available");
        }
        // Gain control and noise suppression are attached only when the source equals MIC.
        if (NonCommercialBannerBinding.MIC.equals(source)) {
            if (AutomaticGainControl.isAvailable()) {
                final AutomaticGainControl agc
                        = agcEnabled
                        ? AutomaticGainControl.create(audioRecord.getAudioSessionId())
                        : null;
                if (agc != null) {
                    if (!agc.getEnabled()) {
                        int result = agc.setEnabled(true);
                        logger.info("Recorder AGC enable {}", (result == AudioEffect.SUCCESS) ? "success" : "failed (" + result + ")");
                    } else {
                        logger.info("Recorder AGC enable by default");
                    }
                    effects.add(agc);
                }
            } else {
                logger.warn("Recorder AGC not available");
            }

            if (NoiseSuppressor.isAvailable()) {
                final NoiseSuppressor ns =
                        nsEnabled
                                ? NoiseSuppressor.create(audioRecord.getAudioSessionId())
                                : null;
                if (ns != null) {
                    if (!ns.getEnabled()) {
                        int result = ns.setEnabled(true);
                        logger.info("Recorder ANS enable {}", (result == AudioEffect.SUCCESS) ? "success" : "failed (" + result + ")");
                    } else {
                        logger.info("Recorder ANS enable by default");
                    }
                    effects.add(ns);
                }
            } else {
                logger.warn("Recorder ANS not available");
            }
        }

        // When recording cannot start, the method returns false before any read thread exists.
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            logger.warn("failed to start recording - {}", e.getMessage());
            return false;
        }

        // Bytes per read come from samples per frame, bits per sample and channels: 1024 samples
        // at 16 bits in stereo give 1024 * 16 * 2 / 8 = 4096 bytes.
        int readSize = (samplePerFrame * sampleDepth * channelCount / 8);

        logger.debug("minBuffSize:{} frameSize:{}", minBufferSize, readSize);

        readThread = new AudioReadThread(readSize);
        readThread.start();

        // The listener is told the state once the read thread is running, and the return value
        // reports the same state.
        notifyRecordingState();


        return audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    @Override
    protected void stopCapture() {
        logger.trace("");
        try {
            // A failure to stop is only logged, so the thread shutdown and the releases below
            // still run.
            audioRecord.stop();
        } catch (IllegalStateException e) {
            logger.warn("failed to stop recording - {}", e.getMessage());
        }
        notifyRecordingState();
        if (readThread != null) {
            readThread.interrupt();
            try {
                readThread.join();
            } catch (InterruptedException e) {
                logger.warn("Failed to join thread - {}", e.getMessage());
            }
            readThread = null;
        }

        // Effects are released before the recorder whose session they are attached to.
        for (AudioEffect effect : effects) {
            effect.release();
        }
        effects.clear();

        audioRecord.release();
        audioRecord = null;
    }

    public void setListener(RecordingStateListener server) {
        this.listener = server;
    }

    private class AudioReadThread extends Thread {
        private final int frameSize;

        public AudioReadThread(int frameSize) {
            super("AudioRec");
            this.frameSize = frameSize;
        }

        @Override
        public void run() {
            RecordAudioSource.logger.debug("+");

            // One direct buffer is reused for every read, so a sink that keeps data after its
            // write call must copy it.
            ByteBuffer buffer = ByteBuffer.allocateDirect(frameSize);
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    // read returns the number of bytes read, zero when nothing was read, or a
                    // negative error code, which ends the loop.
                    int bytes = audioRecord.read(buffer, frameSize);

                    if (bytes < 0) {
                        RecordAudioSource.logger.warn("failed to read from recorder - {}", bytes);
                        break;
                    } else if (bytes > 0) {
                        // The sink is looked up again for every chunk, so a change takes effect
                        // from the next read and a null sink drops the chunk.
                        AudioSink writer = getSink();

                        if (writer != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // Timestamps are in microseconds: nanoseconds / 1000, rounded. On
                                // N and later this is the record's monotonic capture time when
                                // available; otherwise it is the current monotonic clock.
                                AudioTimestamp timestamp = new AudioTimestamp();
                                long nanoTime = audioRecord.getTimestamp(timestamp, AudioTimestamp.TIMEBASE_MONOTONIC) == AudioRecord.SUCCESS
                                        ? timestamp.nanoTime
                                        : System.nanoTime();
                                writer.write(
                                        new AudioPacket(0, 0, bytes, Math.round(nanoTime / 1000d)),
                                        buffer
                                );
                            } else {
                                writer.write(
                                        new AudioPacket(0, 0, bytes, Math.round(System.nanoTime() / 1000d)),
                                        buffer
                                );
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from reading or from the sink ends the thread after it is logged.
                RecordAudioSource.logger.warn("failed to record audio - {}", e.getMessage());
            }
            RecordAudioSource.logger.debug("-");
        }
    }
}
