package com.galsario.remote.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.media.audio.AudioPlayer;
import com.galsario.media.audio.AudioSink;
import com.galsario.media.audio.AudioTrackPlayer;
import com.galsario.media.audio.PlayerImplSLES;

/**
 * Players for decoded PCM: AudioTrack by default, OpenSL ES when asked. The last player is handed
 * out again unless recreate is set, which makes the next create build a new one.
 */
public class PcmPlayerFactory implements AudioSink.DecoderFactory<AudioPlayer> {
    private final boolean openSles;
    private AudioPlayer player;
    private boolean recreate;
    private boolean enabled = true;

    public PcmPlayerFactory() {
        this(false);
    }

    public PcmPlayerFactory(boolean openSles) {
        this.openSles = openSles;
    }

    /** While disabled no player is created, so the stream is not played. */
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void setRecreate(boolean recreate) {
        this.recreate = recreate;
    }

    @Nullable
    @Override
    public synchronized AudioPlayer create(@NonNull AudioSink.Codec codec, @Nullable AudioSink output) {
        if (!enabled || codec != AudioSink.Codec.PCM) {
            return null;
        }
        if (player == null || recreate) {
            player = openSles ? new PlayerImplSLES() : new AudioTrackPlayer();
            recreate = false;
        }
        return player;
    }
}
