/*
 * Plays PCM audio taken from an AudioSource and ties playback to Android audio focus. start
 * registers this object as a sink on the source, and setFormat then rebuilds the player. write
 * opens the player on first use, requests focus while unmuted, seeks once to the first packet's
 * timestamp, and forwards data only while neither muted nor without focus. Focus is requested on
 * unmute or incoming audio and released on mute or stop, and each grant or loss updates focusLost
 * and notifies the PauseListener. stop detaches from the source, closes the player and releases
 * focus.
 */
package com.galsario.remote.audio;

import android.media.AudioManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.galsario.media.audio.AudioPacket;
import com.galsario.media.audio.AudioPlayer;
import com.galsario.media.audio.AudioSink;
import com.galsario.remote.video.VideoMetrics;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioPlayerSink implements AudioSink, AudioManager.OnAudioFocusChangeListener, VideoMetrics {
    private final Logger                                  logger = LoggerFactory.getLogger("ST-AudioPlayback");
    private final AudioSource                             source;
    /**
     * Typed as a generic factory, but the only constructor takes a PcmPlayerFactory, so the
     * instanceof check in setFormat holds for every instance.
     */
    private final DecoderFactory<AudioPlayer>             playerFactory;
    @AudioSettings.StreamTypeDef private final int        streamType;
    private final AudioFocusController.AudioFocusRequestFactory focusRequestFactory;
    private final AudioSettings.FocusMode.FocusConfig          focusMode;

    public interface PauseListener {
        void onPausedChanged(boolean paused);
    }
    /**
     * Called without a null check when focus is acquired or changes, so it must be set before the
     * first unmute or write.
     */
    private PauseListener pauseListener;
    private AudioFocusController focusRequest;
    /**
     * True while focus was denied or lost; cleared by a focus gain or by releasing the request.
     */
    private boolean focusLost = false;

    /**
     * Makes write seek to a packet timestamp only once. It is set by onSeek or by the first write
     * and never cleared again.
     */
    private boolean positionSet = false;
    private AudioPlayer player;
    private boolean playerOpened = false;
    private boolean muted;

    public AudioPlayerSink(
            AudioSource source,
            AudioFocusController.AudioFocusRequestFactory focusRequestFactory,
            PcmPlayerFactory playerFactory,
            @AudioSettings.StreamTypeDef int streamType,
            AudioSettings.FocusMode.FocusConfig focusMode
    ) {
        this.source = source;
        this.focusRequestFactory = focusRequestFactory;
        this.playerFactory = playerFactory;
        this.streamType = streamType;
        this.focusMode = focusMode;
    }

    private boolean isPlayable() {
        return !muted && !focusLost;
    }

    /**
     * Does nothing when no request is held. Clearing focusLost means a later request starts from a
     * clean state.
     */
    private void releaseFocus() {
        logger.trace("");

        if (focusRequest != null) {
            focusRequest.release();
            focusRequest = null;
            focusLost = false;
        }
    }

    /**
     * Runs only while no request is held, so calling it on every write is cheap. If the factory
     * returns null, focusLost is left unchanged and the next call tries again.
     */
    private void requestFocus() {
        if (focusRequest == null) {
            logger.trace("");

            focusRequest = focusRequestFactory.create(focusMode, StreamTypeNames.nameOf(streamType));
            if (focusRequest == null) {
                return;
            }

            // The listener is attached before acquire so any change after the grant reaches
            // onAudioFocusChange.
            focusRequest.setFocusListener(this);
            int focusResult = focusRequest.acquire();
            logger.info("AudioPlayer, [{}] require audio focus result:{}", StreamTypeNames.nameOf(streamType), AudioFocusUtils.describeResult(focusResult));
            // Below API 26 any acquire result counts as granted; from 26 on, any result other than
            // AUDIOFOCUS_GAIN pauses playback.
            if (focusResult == AudioManager.AUDIOFOCUS_GAIN
                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.O /* 26 */) {
                focusLost = false;
                pauseListener.onPausedChanged(false);
            } else {
                // focus not granted on Android O and later, treat it as lost
                focusLost = true;
                pauseListener.onPausedChanged(true);
            }
        }
    }

    /**
     * Converts milliseconds to the player's microseconds (1500 ms becomes 1,500,000 µs). Seeks are
     * ignored until write has opened the player, and a successful seek stops write from seeking to
     * a packet timestamp.
     */
    @Override
    public void onSeek(long progressMillis) {
        if (playerOpened && player != null) {
            player.seek(TimeUnit.MILLISECONDS.toMicros(progressMillis));
            positionSet = true;
        }
    }

    /**
     * Muting releases focus and unmuting requests it; the player, if present, is muted too, and
     * isPlayable also blocks writes while muted.
     */
    public void setMuted(boolean mute) {
        logger.debug("AudioPlayer, [{}] mute+", StreamTypeNames.nameOf(streamType));

        muted = mute;
        if (mute) {
            releaseFocus();
        } else {
            requestFocus();
        }

        if (player != null) {
            player.setMuted(mute);
        }

        logger.debug("AudioPlayer, [{}] mute-, status:[{}]", StreamTypeNames.nameOf(streamType), muted ? "Muted" : "Unmuted");
    }

    public void setPauseListener(PauseListener pauseListener) {
        this.pauseListener = pauseListener;
    }

    /**
     * Only registers with the source; the player is created once the source calls setFormat.
     */
    public void start() {
        logger.debug("AudioPlayer, [{}] start+", StreamTypeNames.nameOf(streamType));

        boolean ret = false;
        if (source == null) {
            logger.warn("AudioPlayer, [{}] audio source client is null!", StreamTypeNames.nameOf(streamType));
        } else {
            source.addSink(this);
            ret = true;
        }

        logger.debug("AudioPlayer, [{}] start-, ret:[{}]", StreamTypeNames.nameOf(streamType), ret ? "Succ" : "Failed");
    }

    /**
     * Detaches from the source before closing the player so the source stops sending to it.
     */
    public void stop() {
        logger.debug("AudioPlayer, [{}] stop+", StreamTypeNames.nameOf(streamType));

        if (source != null) {
            source.removeSink(this);
        }

        if (player != null) {
            player.closeWithWait(false);
            player = null;
            playerOpened = false;
        }

        releaseFocus();

        logger.debug("AudioPlayer, [{}] stop-", StreamTypeNames.nameOf(streamType));
    }

    /**
     * Any existing player is closed and discarded, and a fresh one is created and configured, but
     * not opened; write opens it when the first data arrives.
     */
    @Override
    public void setFormat(int sampleRate, int sampleBits, int frameSize, int numChannels) {
        logger.trace("AudioPlayer, [{}] config: sampleRate:{}, sampleBits:{}, frameSize:{}, numChannels:{}",
                StreamTypeNames.nameOf(streamType),
                sampleRate, sampleBits, frameSize, numChannels);

        if (player != null) {
            player.closeWithWait(false);
            player = null;
            playerOpened = false;
        }

        if (playerFactory instanceof  PcmPlayerFactory) {
            ((PcmPlayerFactory) playerFactory).setRecreate(true);
        }
        player = playerFactory.create(AudioSink.Codec.PCM, null);
        player.setFormat(sampleRate, sampleBits, frameSize, numChannels);
    }

    /**
     * A negative size is dropped. A zero size still opens the player and requests focus but writes
     * nothing.
     */
    @Override
    public void write(@NonNull AudioPacket info, @NonNull ByteBuffer buffer) {
        if (info.size < 0) {
            logger.warn("AudioPlayer, onBuffer skip, invalid size");
            return;
        }
        if (player == null) {
            logger.warn("AudioPlayer, onBuffer skip, player haven't created yet");
            return;
        }

        // has audio data coming then request focus
        if (!muted) {
            requestFocus();
        }

        if (!playerOpened) {
            player.open();
            playerOpened = true;
        }

        if (player != null && isPlayable() && info.size > 0) {
            // Unless onSeek already set a position, the first packet written places the player at
            // that packet's timestamp.
            if (!positionSet) {
                player.seek(info.timestamp);
                positionSet = true;
            }
            player.write(info, buffer);
        }

    }

    /**
     * A gain resumes playback and a transient or permanent loss pauses it, each reported to the
     * PauseListener. Ducking and any other change are only logged and leave the current state
     * unchanged.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        logger.debug("AudioPlayer, [{}] audio focus changed:{}", StreamTypeNames.nameOf(streamType), AudioFocusUtils.changeName(focusChange));

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                focusLost = false;
                pauseListener.onPausedChanged(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                focusLost = true;
                pauseListener.onPausedChanged(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            default:
                logger.info("AudioPlayer, [{}] ignore focus change:{}", StreamTypeNames.nameOf(streamType), AudioFocusUtils.changeName(focusChange));
                break;
        }
    }
}
