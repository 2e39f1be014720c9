/*
 * Checks the remote-audio playback chain. AudioClientBase receives a format and PCM buffers,
 * AudioClientDecoderSwitcher passes them on once opened, and AudioPlayerSink writes them to an
 * AudioTrack once started. Robolectric's ShadowAudioTrack reports each write to a listener, which
 * records the bytes so the test can count and inspect what reached the track.
 */
package com.galsario.remote.audio;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

/** Remote audio: PCM the session client receives is played through the AudioTrack, except while muted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioPlayerSinkTest {
    private final List<byte[]> played = new ArrayList<>();
    /**
     * Collects every byte array written to any shadow AudioTrack. It is removed after each test so
     * that later tests do not add to this list.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.add(data);

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    @Test
    public void sessionPcmReachesTheAudioTrackUnlessMuted() {
        ShadowAudioTrack.addAudioDataListener(listener);
        AudioClientBase client = new AudioClientBase(null);
        AudioClientDecoderSwitcher playback = new AudioClientDecoderSwitcher(client, null);
        AudioPlayerSink player = new AudioPlayerSink(playback, (config, tag) -> null, new PcmPlayerFactory(),
                AudioSettings.STREAM_PLAYBACK, () -> null);
        // open on the switcher and start on the sink both come before the format and the first
        // buffer, so that buffer has a path to the track.
        playback.open();
        player.start();

        // The format has to arrive before any buffer. The one buffer sent is 1920 bytes long and
        // marked at byte 0, so the written copy can be matched against it.
        client.onFormat(new AudioFormat(48000, 16, 480, 2, 0));
        byte[] pcm = new byte[1920];
        pcm[0] = 7;
        client.onBuffer(new AudioBufferInfo(0, 0, pcm.length, 1000L), ByteBuffer.wrap(pcm));
        // Exactly one write reaches the track, with the same length and first byte as the buffer
        // sent.
        assertEquals(1, played.size());
        assertEquals(1920, played.get(0).length);
        assertEquals(7, played.get(0)[0]);

        // While muted, the buffer is dropped before the track and the count stays at 1.
        player.setMuted(true);
        client.onBuffer(new AudioBufferInfo(0, 0, pcm.length, 2000L), ByteBuffer.wrap(pcm));
        assertEquals(1, played.size());

        // After stop and close, nothing more is written even though the client still receives a
        // buffer.
        player.stop();
        playback.close();
        client.onBuffer(new AudioBufferInfo(0, 0, pcm.length, 3000L), ByteBuffer.wrap(pcm));
        assertEquals(1, played.size());
    }
}
