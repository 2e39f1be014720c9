/*
 * Plays PCM packets through an Android AudioTrack in streaming mode. doOpen maps the stream format
 * to an encoding, a channel mask and a buffer size, then builds the track. doWrite pushes each
 * packet's bytes into the track, doMute pauses it or flushes and resumes it, and doClose stops and
 * releases it. voiceMode chooses voice-call routing instead of music or media. The base class
 * calls all of these hooks under its lock, which also guards getAudioSessionId.
 */
package com.galsario.media.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioTrackPlayer extends AudioPlayer {
    private final static Logger LOG2 = LoggerFactory.getLogger("ST-Media");
    private AudioTrack track;
    private byte[] scratch;
    private boolean voiceMode;

    public AudioTrackPlayer() {

    }

    /**
     * Only read in doOpen, so a change takes effect on the next open.
     */
    public AudioTrackPlayer setVoiceMode(boolean voiceMode) {
        this.voiceMode = voiceMode;
        return this;
    }

    @Override
    protected void doClose(boolean wait) {
        LOG2.trace("");
        try {
            if (track != null) {
                try {
                    // Releasing and clearing the field sit in finally so the track is freed even
                    // when stop() throws; that exception then reaches the outer catch and is only
                    // logged.
                    track.stop();
                } finally {
                    track.release();
                    track = null;
                }
            }
        } catch (Exception e) {
            LOG2.warn("Failed to close AudioTrack - {}", e.getMessage());
            // Ignored
        }
    }

    @Override
    protected void doWrite(@NonNull AudioPacket packet, @NonNull ByteBuffer buffer) {
        if (packet.size <= 0) {
          LOG2.warn("buffer invalid");
            return;
        }

        try {
            // play() runs before every write, and the packet's bytes are read from its offset for
            // size bytes; WRITE_BLOCKING keeps this call, and so the base class lock, held until
            // all bytes are queued.
            track.play();

            buffer.position(packet.offset);
            track.write(buffer, packet.size, AudioTrack.WRITE_BLOCKING);
        } catch (Exception e) {
          // Any failure, including one from a track left null by a failed doOpen, is logged and
          // the player is closed through the base class, so opened turns false and later writes
          // are refused.
          LOG2.warn("Failed to write AudioTrack - {}", e.getMessage());
            close();
        }
    }

    @Override
    protected void doOpen(int sampleRate, int sampleBits, int frameSize, int numChannels) {
        int format;
        // Only 16 and 32 bits are recognised; any other width, for example 24, is opened as 8-bit
        // PCM.
        switch (sampleBits) {
            case 16:
                format = AudioFormat.ENCODING_PCM_16BIT;
                break;
            case 32:
                format = AudioFormat.ENCODING_PCM_FLOAT;
                break;
            default:
                format = AudioFormat.ENCODING_PCM_8BIT;
                break;
        }

        // Any channel count other than 2 is played as mono.
        int channelMask = numChannels == 2 ?
                AudioFormat.CHANNEL_OUT_STEREO :
                AudioFormat.CHANNEL_OUT_MONO;

        int minBufSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, format);
        // fall back to an estimated size when getMinBufferSize reports an error
        if (minBufSize <= 0) {
            // Example: frameSize 960 with 16-bit stereo gives 960*2*2*8 = 30720 bytes, doubled
            // below to 61440; a frameSize under 480 is raised to 480 first.
            minBufSize = Math.max(frameSize, 480) * (sampleBits / 8) * numChannels * 8;
        }
        int bufSize = minBufSize * 2;

        try {
            // From API 23 the track is built from AudioAttributes and an AudioFormat; below that,
            // the legacy constructor takes a stream type instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AudioTrackHelper.prepare();

                track = AudioTrackBuilderFactory
                        .create()
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setContentType(voiceMode ?
                                        AudioAttributes.CONTENT_TYPE_SPEECH :
                                        AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setUsage(voiceMode ?
                                        AudioAttributes.USAGE_VOICE_COMMUNICATION :
                                        AudioAttributes.USAGE_MEDIA)
                                .build())
                        .setAudioFormat(new AudioFormat.Builder()
                                .setSampleRate(sampleRate)
                                .setEncoding(format)
                                .setChannelMask(channelMask)
                                .build())
                        .setBufferSizeInBytes(bufSize)
                        .setTransferMode(AudioTrack.MODE_STREAM)
                        .build();

            } else {
                track = new AudioTrack(
                        voiceMode ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC,
                        sampleRate,
                        channelMask,
                        format,
                        bufSize,
                        AudioTrack.MODE_STREAM
                );
            }
        } catch (Exception e) {
            // On failure the track stays null while the base class still marks the player opened,
            // so the next doWrite closes it again.
            LOG2.warn("Failed to create AudioTrack (" + sampleRate + "," + sampleBits + "," + frameSize + "," + numChannels + "," + bufSize + ") - {}", e.getMessage());
        }
    }

    @Override
    protected void doMute(boolean muted) {
        LOG2.trace("");
        try {
            if (track != null) {
                if (muted) {
                    track.pause();
                } else {
                    // Unmuting discards what was queued before the pause so that stale audio is
                    // not played, then resumes.
                    track.flush();
                    track.play();
                }
            }
        } catch (Exception e) {
          LOG2.warn("Failed to {} AudioTrack - {}", muted ? "mute" : "unmute", e.getMessage());
            // Ignored
        }
    }

    @Override
    protected void onVolumeChanged(float volume) {
        LOG2.trace("volume:{}", volume);
        if (track != null) {
            track.setVolume(volume);
        }
    }

    public synchronized int getAudioSessionId() {
        // Returns 0 while no track exists.
        return track != null ? track.getAudioSessionId() : 0;
    }
}
