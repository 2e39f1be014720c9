package com.galsario.remote.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.galsario.media.audio.AudioPacket;
import com.galsario.media.audio.AudioSink;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

/** Remote audio: PCM from the session's audio source reaches the AudioTrack, except while muted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioPlayerSinkTest {
    private final List<byte[]> played = new ArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.add(data);

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    @Test
    public void pcmFromTheSourceIsWrittenToTheAudioTrack() {
        ShadowAudioTrack.addAudioDataListener(listener);
        List<AudioSink> sinks = new ArrayList<>();
        AudioSource source = new AudioSource() {
            @Override
            public void addSink(AudioSink sink) {
                sinks.add(sink);
            }

            @Override
            public void removeSink(AudioSink sink) {
                sinks.remove(sink);
            }
        };
        AudioPlayerSink player = new AudioPlayerSink(source, (config, tag) -> null, new PcmPlayerFactory(),
                AudioSettings.STREAM_PLAYBACK, () -> null);
        player.start();
        AudioSink sink = sinks.get(0);
        assertSame(player, sink);

        sink.setFormat(48000, 16, 480, 2);
        byte[] pcm = new byte[1920];
        pcm[0] = 7;
        sink.write(new AudioPacket(0, 0, pcm.length, 1000L), ByteBuffer.wrap(pcm));
        assertEquals(1, played.size());
        assertEquals(1920, played.get(0).length);
        assertEquals(7, played.get(0)[0]);

        player.setMuted(true);
        sink.write(new AudioPacket(0, 0, pcm.length, 2000L), ByteBuffer.wrap(pcm));
        assertEquals(1, played.size());

        player.stop();
        assertEquals(0, sinks.size());
    }
}
