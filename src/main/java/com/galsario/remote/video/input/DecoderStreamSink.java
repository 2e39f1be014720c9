/*
 * Feeds a ControllableDecoder from VideoListener callbacks so that it only receives frames it can
 * decode. onFormat only records what changed (resolution, codec or rotation) and queues the
 * format. The next onBuffer writes that format, emits a format-changed marker and, on a
 * rotation-only change, replays the cached SPS/PPS. Non-key frames are held back until both a
 * codec-config buffer and a key frame have been written. Meanwhile each dropped frame is reported
 * to the IdrAdjuster, which is aborted once the decoder is ready. close stops the adjuster and
 * detaches the decoder, and later callbacks are ignored.
 */
package com.galsario.remote.video.input;

import androidx.annotation.NonNull;

import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoBufferUtil;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.recorder.IdrAdjuster;
import com.galsario.remote.video.stream.VideoListener;
import com.galsario.video.ControllableDecoder;
import com.galsario.video.Decoder;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DecoderStreamSink extends ControllableDecoder.BaseVideoSink implements VideoListener, Closeable {

    private static final String TAG = "DecoderStreamSink";
    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    private final IdrAdjuster idrAdjuster;

    /**
     * Set once by close and volatile, so a callback running on another thread sees it and returns
     * early.
     */
    private volatile boolean closed;

    private static final int STATE_IDLE = 1;
    private static final int STATE_OPEN = 2;
    private static final int STATE_CLOSING = 3;
    private static final int STATE_FLUSHING = 4;

    /**
     * True while a wait for a key frame is in progress, so idrAdjuster.reset runs once per wait;
     * only a format change clears it.
     */
    private boolean waitingIdr;
    private boolean idrReceived;
    /**
     * Last SPS/PPS header packed from a codec-config buffer; kept across rotation-only changes and
     * dropped when resolution or codec change.
     */
    private ByteBuffer cachedSpsPps;
    private VideoFormat currentFormat;
    private Decoder.VideoFormat decoderFormat;
    /**
     * Format and change bits (0x1 resolution, 0x2 codec, 0x4 rotation) recorded by onFormat and
     * applied on the next onBuffer, so the reconfiguration lands just before the first frame of
     * the new format.
     */
    private VideoFormat pendingFormat;
    private int pendingChangeFlags;
    /**
     * Set when a codec-config buffer, live or replayed, has been written since the last format
     * change; together with idrReceived it opens the gate for non-key frames.
     */
    private boolean replayPending;

    public DecoderStreamSink(ControllableDecoder decoder, IdrAdjuster idrAdjuster) {
        super(decoder);
        this.idrAdjuster = idrAdjuster;
    }

    /**
     * Packs the config bytes for the codec and keeps them; if packFrame yields null, the earlier
     * cache stays.
     */
    private void cacheSpsPps(ByteBuffer buffer, int codec) {
        ByteBuffer header = VideoBufferUtil.packFrame(buffer, codec);
        if (header != null) {
            this.cachedSpsPps = header;
            logger.debug("[{}] cached sps/pps, size:{}", TAG, header.remaining());
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }

        this.closed = true;

        // Stops the adjuster and detaches the decoder; the closed flag set just before makes later
        // onFormat and onBuffer calls return early.
        this.idrAdjuster.abort();

        attach(null);

        logger.debug("[{}] closed", TAG);
    }

    @Override
    public void onFormat(int streamId, @NonNull VideoFormat videoFormat) {
        logger.trace("format:{}", videoFormat);

        if (this.closed) {
            logger.warn("[{}] already closed, skip onFormat:{}", TAG, videoFormat);
            return;
        }

        // An identical format is a no-op, so repeated callbacks do not force a decoder
        // reconfigure.
        if (Objects.equals(this.currentFormat, videoFormat)) {
            return;
        }

        VideoFormat previousFormat = this.currentFormat;
        int changeFlags = 0;
        // The first format has no predecessor, so changeFlags stays 0: it is still written to the
        // decoder, but no format-changed marker follows. Example: 1280x720 to 1920x1080 with the
        // same codec gives 0x1, and a rotation-only change gives 0x4.
        if (previousFormat != null) {
            if (!VideoFormat.sameResolution(previousFormat, videoFormat)) {
                changeFlags |= 0x1;
            }
            if (!VideoFormat.sameCodec(this.currentFormat, videoFormat)) {
                changeFlags |= 0x2;
            }
            if (!VideoFormat.sameRotation(this.currentFormat, videoFormat)) {
                changeFlags |= 0x4;
            }
        }

        this.currentFormat = videoFormat;
        this.pendingFormat = videoFormat;
        // A real change restarts the gating, so config and a key frame must be seen again before
        // non-key frames pass.
        if (changeFlags != 0) {
            this.pendingChangeFlags = changeFlags;
            this.waitingIdr = false;
            this.idrReceived = false;
            this.replayPending = false;
            // 0x3 covers resolution or codec, and the old SPS/PPS cannot describe the new stream;
            // only a rotation-only change (0x4) keeps the cache for replay.
            if ((changeFlags & 0x3) != 0) {
                this.cachedSpsPps = null;
                logger.debug("[{}] cached SPS/PPS staled for the new resolution/codec", TAG);
            }
            logger.debug("[{}] stream format changed to {}, change:0x{}", TAG, videoFormat, Integer.toHexString(changeFlags));
        }
    }

    @Override
    public void onBuffer(int streamId, @NonNull VideoBufferInfo videoBufferInfo, ByteBuffer buffer) {
        if (this.closed) {
            logger.warn("[{}] already closed, skip onBuffer, size:{}", TAG, videoBufferInfo != null ? videoBufferInfo.size : 0);
            return;
        }

        // flag 4 marks the end of the stream
        if (videoBufferInfo == null || videoBufferInfo.hasFlag(4)) {
            logger.error("[{}] drop video buffer EOS, info:{}", TAG, videoBufferInfo);
            return;
        }

        // The queued format is converted and written ahead of the buffer it precedes, then cleared
        // so it is written once.
        if (this.pendingFormat != null) {
            this.decoderFormat = FormatConverter.toDecoderFormat(this.pendingFormat);
            writeFormat(this.decoderFormat);
            this.pendingFormat = null;
        }

        // No format has been written yet, so the frame is dropped but still counted by the
        // adjuster.
        if (this.decoderFormat == null) {
            this.idrAdjuster.onFrame(false);
            return;
        }

        Decoder.VideoBufferInfo bufferInfo = new Decoder.VideoBufferInfo(
                videoBufferInfo.flags,
                videoBufferInfo.offset,
                videoBufferInfo.size,
                videoBufferInfo.pts);

        // After a change the decoder gets an empty FLAG_FORMAT_CHANGED marker. For rotation-only
        // changes the cached config is also replayed with the current frame's pts, so fresh
        // SPS/PPS are not needed from the stream, though a key frame still is.
        if (this.pendingChangeFlags != 0) {
            writeBuffer(new Decoder.VideoBufferInfo(Decoder.FLAG_FORMAT_CHANGED, 0, 0, 0L), null);
            if ((this.pendingChangeFlags & 0x3) == 0 && this.cachedSpsPps != null) {
                writeBuffer(new Decoder.VideoBufferInfo(Decoder.FLAG_CODEC_CONFIG, 0, this.cachedSpsPps.remaining(), bufferInfo.pts), this.cachedSpsPps.duplicate());
                this.replayPending = true;
                logger.debug("[{}] replay cached sps/pps after rotation reconfigure, size:{}", TAG, this.cachedSpsPps.remaining());
            }
            this.pendingChangeFlags = 0;
        }

        boolean isLiveKeyFrame = bufferInfo.hasFlag(Decoder.FLAG_KEY_FRAME) || bufferInfo.hasFlag(Decoder.FLAG_CODEC_CONFIG);

        // Non-key frames pass only once both config and a key frame have been written since the
        // last change. Otherwise they are dropped, the adjuster is reset at the start of the wait,
        // and each dropped frame is reported.
        if (!isLiveKeyFrame) {
            if (this.replayPending && this.idrReceived) {
                writeBuffer(bufferInfo, buffer);
                return;
            }

            if (!this.waitingIdr) {
                this.idrAdjuster.reset();
                this.waitingIdr = true;
            }
            this.idrAdjuster.onFrame(false);
            return;
        }

        // A live codec-config buffer refreshes the cache, so a later rotation-only change replays
        // the newest header.
        if (bufferInfo.hasFlag(Decoder.FLAG_CODEC_CONFIG)) {
            cacheSpsPps(buffer, this.decoderFormat.codec);
            this.replayPending = true;
        }

        writeBuffer(bufferInfo, buffer);
        if (bufferInfo.hasFlag(Decoder.FLAG_KEY_FRAME)) {
            this.idrReceived = true;
        }

        // Once both config and key frame are in, the adjuster is aborted; until then each key or
        // config buffer is still reported with onFrame(false).
        if ((this.replayPending && this.idrReceived)) {
            if (this.idrAdjuster.abort()) {
                logger.debug("[{}] got idr with sps/pps, stop the idr adjuster", TAG);
            }
        } else {
            this.idrAdjuster.onFrame(false);
        }
    }
}
