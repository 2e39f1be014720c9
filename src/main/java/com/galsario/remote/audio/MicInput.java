/*
 * Records the microphone on its own background thread and sends the frames out through a Sender.
 * onFormat starts, restarts or stops that thread. setMuted only flips a volatile flag that the
 * running loop checks on every frame. close stops the capture. onFormat and close hold the
 * object's monitor, so format and thread change together, but a stop waits at most 500 ms for the
 * old thread to end.
 */
package com.galsario.remote.audio;

import android.annotation.SuppressLint;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The device microphone as a session input: when native code announces the PCM format it wants
 * (onFormat), the microphone is recorded in that format and each frame is handed to the sender.
 * While muted, silence of the same length is sent.
 */
public class MicInput implements PcmPlayer, AudioClientParams {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Audio");

    /** Where recorded frames go (JNILib2.sendVoice or sendRedirectMic). */
    public interface Sender {
        void send(ByteBuffer data, int length);
    }

    private final Sender sender;
    private final boolean echoCancellation;
    private final boolean noiseSuppression;
    private final boolean autoGainControl;
    /**
     * Written by the caller's thread and read by the capture thread on each loop pass, so a change
     * applies from the next frame read.
     */
    private volatile boolean muted;
    private AudioFormat format;
    private Thread thread;

    public MicInput(Sender sender, boolean echoCancellation, boolean noiseSuppression, boolean autoGainControl) {
        this.sender = sender;
        this.echoCancellation = echoCancellation;
        this.noiseSuppression = noiseSuppression;
        this.autoGainControl = autoGainControl;
    }

    @NonNull
    @Override
    public AudioClientParams getSink() {
        return this;
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public synchronized void onFormat(@NonNull AudioFormat format) {
        // The check is on the thread reference, which only stopCapture clears, and not on whether
        // that thread is still alive.
        if (format.equals(this.format) && thread != null) {
            return;
        }
        // The old capture is told to stop before the format changes, so normally only one recorder
        // is open at a time.
        stopCapture();
        this.format = format;
        // The format is kept even when rejected. A later call with the same format finds thread
        // null, so it is checked and logged again.
        if (format.codec != 0 || !format.isValid()) {
            LOG.warn("mic input needs PCM, got:{}", format);
            return;
        }
        // The lambda takes the format parameter, so a later change to the field cannot affect a
        // running capture.
        thread = new Thread(() -> capture(format), "MicInput");
        thread.start();
    }

    /** Buffers come from the microphone, not from native code. */
    @Override
    public void onAudioBuffer(@NonNull AudioBufferInfo info, ByteBuffer buffer) {
    }

    @SuppressLint("MissingPermission")
    private void capture(AudioFormat format) {
        // Any channel count other than 2 records mono, and any sample width other than 8 bits
        // records 16-bit.
        final int channel = format.channels == 2 ? android.media.AudioFormat.CHANNEL_IN_STEREO : android.media.AudioFormat.CHANNEL_IN_MONO;
        final int encoding = format.sampleBits == 8 ? android.media.AudioFormat.ENCODING_PCM_8BIT : android.media.AudioFormat.ENCODING_PCM_16BIT;
        // Without a frameSize, a frame is 20 ms of audio: 48000 Hz stereo 16-bit gives 48000/50 ×
        // 2 × 2 = 3840 bytes.
        final int frameBytes = format.frameSize > 0 ? format.frameSize
                : format.sampleRate / 50 * format.channels * Math.max(format.sampleBits / 8, 1);
        final int minSize = AudioRecord.getMinBufferSize(format.sampleRate, channel, encoding);
        AudioRecord record = null;
        final List<AudioEffect> effects = new ArrayList<>();
        try {
            // The buffer holds at least four frames, or the platform minimum if that is larger.
            record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, format.sampleRate, channel, encoding,
                    Math.max(minSize, frameBytes * 4));
            // A failed open shows up as the recorder's state, not as an exception.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                LOG.warn("microphone not available");
                return;
            }
            final int audioSession = record.getAudioSessionId();
            // Each effect is attached to this recorder's audio session. create can return null,
            // hence the null checks below.
            if (echoCancellation && AcousticEchoCanceler.isAvailable()) {
                effects.add(AcousticEchoCanceler.create(audioSession));
            }
            if (noiseSuppression && NoiseSuppressor.isAvailable()) {
                effects.add(NoiseSuppressor.create(audioSession));
            }
            if (autoGainControl && AutomaticGainControl.isAvailable()) {
                effects.add(AutomaticGainControl.create(audioSession));
            }
            for (AudioEffect effect : effects) {
                if (effect != null) {
                    effect.setEnabled(true);
                }
            }
            record.startRecording();
            final ByteBuffer buffer = ByteBuffer.allocateDirect(frameBytes);
            while (!Thread.currentThread().isInterrupted()) {
                buffer.clear();
                final int read = record.read(buffer, frameBytes);
                // A read of zero or less ends capture for good; only a new onFormat starts it
                // again.
                if (read <= 0) {
                    break;
                }
                // Zeros of the same length replace the samples, so frames keep arriving at the
                // normal rate while muted.
                if (muted) {
                    buffer.clear();
                    buffer.put(new byte[read]);
                }
                // Read into a ByteBuffer, AudioRecord leaves the position unchanged, while put
                // moves it, so both are reset here to the bytes actually read.
                buffer.position(0).limit(read);
                sender.send(buffer, read);
            }
        } catch (RuntimeException e) {
            LOG.warn("mic capture exception:\n", e);
        } finally {
            // Runs on normal exit, error or interrupt, so the effects and the recorder are
            // released by the thread that opened them.
            for (AudioEffect effect : effects) {
                if (effect != null) {
                    effect.release();
                }
            }
            if (record != null) {
                record.release();
            }
        }
    }

    /**
     * Clears the field first and then interrupts. If the thread does not end within 500 ms it
     * keeps running on its own, and the caller's interrupt status is restored.
     */
    private void stopCapture() {
        final Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
            try {
                t.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public synchronized void close() {
        // Clearing both fields makes the next onFormat start capture even if it announces the same
        // format.
        stopCapture();
        format = null;
    }
}
