/*
 * Wraps an audio output in a lifecycle where a format must be set and the player opened before
 * written packets reach the subclass. Calling open() before setFormat() only records a pending
 * request, and setFormat() completes it once the format arrives. While the player is not opened,
 * write(), seek() and setVolume() are dropped with a log, and muted packets are discarded before
 * doWrite. Subclasses supply the doOpen, doClose, doWrite and doMute hooks, may override the on*
 * hooks, and report playback position through notifyPosition. Every hook is called from a method
 * synchronized on the instance, so hooks never run concurrently with each other.
 */
package com.galsario.media.audio;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AudioPlayer implements AudioSink {
    private final static Logger LOG = LoggerFactory.getLogger("ST-Media");

    public interface Constants {
        @Retention(RetentionPolicy.SOURCE)
        @interface ModeDef {
        }

        @Retention(RetentionPolicy.SOURCE)
        @interface PacketFlagDef {
        }

        int MODE_DEFAULT = 0;
        int MODE_FIRST = 1;
        int MODE_CONFIG = 2;
        int MODE_THIRD = 3;
        int MODE_END = 4;

        int STATE_IDLE = 0;
        int STATE_ACTIVE = 1;
        int STATE_PAUSED = 2;
        int STATE_STOPPED = 3;
    }

    /**
     * Set when open() arrives before any format; setFormat() consumes it by opening and then
     * clearing it.
     */
    private boolean pendingOpen = false;
    private StreamFormat format;
    private boolean opened = false;
    private boolean muted = false;
    private TimestampListener listener = null;

    @Override
    public synchronized void setFormat(int sampleRate, int sampleBits, int frameSize, int numChannels) {
        LOG.debug("sampleRate:{} sampleBits:{} frameSize:{} numChannels:{}",
                sampleRate, sampleBits, frameSize, numChannels);
        // A later call replaces the format but does not reopen an already opened player, so the
        // new values only apply on the next doOpen.
        format = new StreamFormat(sampleRate, sampleBits, frameSize, numChannels);
        if (pendingOpen) {
            open();
            pendingOpen = false;
        }
    }

    protected void onVolumeChanged(float volume) {

    }

    protected void onSetRange(int begin, int end) {

    }

    protected void onSeek(long timestampUs) {
    }

    protected abstract void doWrite(AudioPacket packet, ByteBuffer buffer);

    protected abstract void doOpen(int sampleRate, int sampleBits, int frameSize, int numChannels);

    protected abstract void doClose(boolean waitClose);

    protected abstract void doMute(boolean muted);

    /**
     * Called by subclasses; with no listener registered, positions are simply dropped.
     */
    protected void notifyPosition(long timestampUs, int xrunFrames, boolean rendered) {
        if (listener != null) {
            listener.onPosition(timestampUs, xrunFrames, rendered);
        }
    }

    @Override
    public synchronized void write(@NonNull AudioPacket packet, @NonNull ByteBuffer buffer) {
        if (!opened) {
            LOG.error("Player is not opened!!!");
            return;
        }

        // Muted packets are discarded rather than buffered, so nothing written while muted is
        // played after unmuting.
        if (muted) {
            return;
        }

        doWrite(packet, buffer);
    }

    public synchronized void seek(long timestampUs) {
        if (!opened) {
            LOG.error("Player is not opened!!!");
            return;
        }

        onSeek(timestampUs);
    }

    public synchronized AudioPlayer open() {
        LOG.trace("");

        if (opened) {
            LOG.warn("Already opened");
            return this;
        }

        // Without a format this returns unopened, and isOpened stays false until setFormat runs.
        if (format == null) {
            pendingOpen = true;
            LOG.info("Audio format is not set, pending open player");
            return this;
        }

        // opened is set only after doOpen returns, so an exception thrown from doOpen leaves the
        // player closed.
        doOpen(format.sampleRate, format.sampleBits, format.frameSize, format.numChannels);
        opened = true;

        return this;
    }

    public synchronized AudioPlayer close() {
        return closeWithWait(true);
    }

    public synchronized AudioPlayer closeWithWait(boolean wait) {
        LOG.debug("waitClose:{}", wait);

        if (!opened) {
            LOG.warn("Already closed");
            return this;
        }

        doClose(wait);
        // Cleared only after doClose returns, so a throwing doClose leaves the player marked
        // opened.
        opened = false;

        return this;
    }

    public final void setListener(TimestampListener listener) {
        this.listener = listener;
    }

    public final synchronized void setVolume(float volume) {
        if (!opened) {
            LOG.warn("Player is not opened, skip volume to implementation");
            return;
        }
        onVolumeChanged(volume);
    }

    /**
     * The flag is stored even while closed, so write() keeps dropping packets; the subclass hook
     * only runs when opened.
     */
    public synchronized AudioPlayer setMuted(boolean muted) {
        this.muted = muted;
        if (!opened) {
            LOG.warn("Player is not opened, skip mute to implementation");
            return this;
        }

        doMute(muted);

        return this;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Unlike the other controls, this forwards to the hook without checking opened.
     */
    public synchronized AudioPlayer setRange(int begin, int end) {
        onSetRange(begin, end);
        return this;
    }

    public boolean isOpened() {
        return opened;
    }

    public interface TimestampListener {
        void onPosition(long timestampUs, int xrunFrames, boolean rendered);
    }
}
