/*
 * Push-mode recorder input that receives stream callbacks and forwards frames to the recorder once
 * a record format can be built. onFormat tracks the stream format and marks a new record format as
 * needed. onBuffer caches the header parts split from flag-2 buffers and builds the VideoFormat2
 * from them on the first buffer after a change. It then forwards normalized frames, starting at
 * the first key frame. The IdrAdjuster is told about every frame; its interval is restored on
 * setSink and raised to MAX_IDLE_FRAMES once frames flow.
 */
package com.galsario.remote.video.input;

import androidx.annotation.NonNull;

import com.galsario.recorder.StreamSink;
import com.galsario.recorder.StreamSource;
import com.galsario.recorder.VideoBufferInfo2;
import com.galsario.recorder.VideoFormat2;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoBufferUtil;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.recorder.IdrAdjuster;

import java.nio.ByteBuffer;

import nal.NalUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushRecorderInput extends AbstractRecorderInput {

    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    private final String tag = "RecorderInput";

    /**
     * recordFormat is the format last handed to the puller, formatReady asks the next buffer to
     * build one, and keyFrameSeen gates forwarding until a flag-1 buffer arrives after a change.
     */
    private volatile VideoFormat2 recordFormat;
    private volatile VideoFormat streamFormat;
    /**
     * Header parts split from the latest flag-2 buffer; kept through rotation changes and
     * restarts, and dropped when resolution or codec change.
     */
    private volatile VideoBufferUtil.FrameParts lastSpsPps;
    private volatile boolean formatReady;
    private volatile boolean keyFrameSeen = false;

    private final IdrAdjuster recorder;
    /**
     * Adjuster interval read at construction and put back on every setSink.
     */
    private final int recordingMode;
    private ByteBuffer spareBuffer;

    private final int MAX_IDLE_FRAMES = 300;
    private final boolean autoRecord = true;

    public PushRecorderInput(IdrAdjuster recorder) {
        super(StreamSource.StreamMode.PUSH);
        this.recorder = recorder;
        this.recordingMode = recorder.getInterval();

        logger.trace("[{}], adjust:{}", tag, recorder);
    }

    @Override
    public synchronized void close() {
        super.close();
        logger.debug("[{}] close", tag);
    }

    @Override
    public synchronized void setSink(@NonNull StreamSink<VideoFormat2, VideoBufferInfo2> sink) {
        super.setSink(sink);
        this.recorder.reset();
        this.recorder.setInterval(this.recordingMode);
        this.recordFormat = null;
        // formatReady is set only if a stream format is already known, so a restarted recording
        // can build its format from the cached headers on the next buffer.
        this.formatReady = this.streamFormat != null;
        this.keyFrameSeen = false;
        logger.debug("[{}] opened", tag);
    }

    @Override
    public void onFormat(int streamId, @NonNull VideoFormat videoFormat) {
        final VideoFormat lastStreamFormat = this.streamFormat;
        // A new resolution or codec makes the cached headers unusable, so they are dropped.
        if (this.streamFormat != null) {
            boolean sameCodec = VideoFormat.sameResolution(this.streamFormat, videoFormat) &&
                    VideoFormat.sameCodec(this.streamFormat, videoFormat);
            if (!sameCodec) {
                lastSpsPps = null;
            }
        }

        boolean skip = ObjectUtils.isEqual(this.streamFormat, videoFormat);
        boolean sameSizeCodec = (VideoFormat.sameResolution(this.streamFormat, videoFormat)) &&
                (VideoFormat.sameCodec(this.streamFormat, videoFormat));
        boolean rotationChanged = sameSizeCodec && !VideoFormat.sameRotation(this.streamFormat, videoFormat);

        // The stream format is stored before the stop check, so it is current when a later setSink
        // reopens recording.
        this.streamFormat = videoFormat;
        if (isStopped()) {
            logger.warn("[{}] Already closed, skip onFormat", tag);
            return;
        }

        if (!skip) {
            // A change of rotation alone keeps the current record format and key-frame state, so
            // recording continues without a new format.
            if (rotationChanged) {
                logger.warn("[{}] ignore rotation change:{}", tag, videoFormat.rotation);
                return;
            }

            // Any other change forces a new record format from the next buffer and waits again for
            // a key frame.
            this.recordFormat = null;
            this.formatReady = true;
            this.keyFrameSeen = false;
            logger.trace("streamFmt:{}, recorderFmt:{}", this.streamFormat, this.recordFormat);
            logger.info("[{}] streamFmt changed:{}", tag, streamFormat);

            // Once a first format exists, each later change is signalled downstream by an empty
            // frame with flag 8.
            if (lastStreamFormat != null) {
                logger.info("[{}] emit a FLAG_FORMAT_CHANGED dummy frame", tag);
                onFrame(new VideoBufferInfo2(8, 0, 0, 0L), ByteBuffer.allocate(0));
            }
        } else {
            logger.trace("Skip the duplicated video format");
        }
    }

    @Override
    public void onBuffer(int streamId, @NonNull VideoBufferInfo videoBufferInfo, ByteBuffer buffer) {
        if (null == videoBufferInfo) {
            return;
        }

        // Headers are cached before the stop check, so they are at hand after a restart.
        if (videoBufferInfo.hasFlag(2) && streamFormat != null) {
            VideoBufferUtil.FrameParts frameParts = VideoBufferUtil.splitFrame(buffer, streamFormat.codec);
            if (frameParts != null) {
                lastSpsPps = frameParts;
            }
        }

        if (isStopped()) {
            logger.warn("[{}] Already closed, skip onBuffer", tag);
            return;
        }

        if (videoBufferInfo.hasFlag(4)) {
            throw new IllegalStateException("VideoBuffer EOS");
        }

        // Builds and announces the record format once per change; with no cached headers the frame
        // is dropped and counted. If onFormat throws IllegalStateException, recordFormat is
        // cleared and formatReady stays set, so the next buffer tries again.
        if (streamFormat != null && formatReady) {
            if (lastSpsPps == null) {
                logger.trace("non sps/psp");
                recorder.onFrame(false);
                return;
            }

            logger.trace("sps:{}", lastSpsPps.header);
            logger.trace("pps:{}", lastSpsPps.body);

            VideoFormat2 recordFormat = VideoConverter.toFrameParams(streamFormat,
                    lastSpsPps.header.duplicate(),
                    lastSpsPps.body.duplicate(),
                    lastSpsPps.extra != null ? lastSpsPps.extra.duplicate() : null);

            logger.debug("[{}] create a new record format for {}", tag, streamFormat);
            try {
                onFormat(recordFormat);
                this.recordFormat = recordFormat;
                this.formatReady = false;
            } catch (IllegalStateException ex) {
                logger.warn("[{}] start new format recording exception:{}", tag, ex.getMessage());
                this.recordFormat = null;
            }
        }

        // once a key frame arrived, recording goes on with the following frames
        boolean isKeyFrame = true;
        if (videoBufferInfo.hasFlag(1)) {
            keyFrameSeen = true;
        } else {
            isKeyFrame = false;
        }

        // Frames are forwarded only after the record format exists and a key frame has arrived;
        // when normalize returns null, the original buffer is sent rewound with its own size.
        if (recordFormat != null && keyFrameSeen) {
            ByteBuffer newSpareBuffer = NalUtils.normalize(buffer, NalUtils.START_CODE, 0, (byte) 1, 2, spareBuffer);
            if (newSpareBuffer != buffer) {
                spareBuffer = newSpareBuffer;
            }

            int bufferFlags = videoBufferInfo.flags;

            if (newSpareBuffer != null) {
                onFrame(new VideoBufferInfo2(bufferFlags, 0, newSpareBuffer.remaining(), videoBufferInfo.pts)
                        , newSpareBuffer);
            } else {
                VideoBufferInfo2 bufferInfo = new VideoBufferInfo2(bufferFlags, 0, videoBufferInfo.size, videoBufferInfo.pts);
                buffer.rewind();
                onFrame(bufferInfo, buffer);
            }

            // After each forwarded frame, the adjuster's interval becomes 300 frames.
            recorder.onFrame(isKeyFrame);
            recorder.setInterval(this.MAX_IDLE_FRAMES);
        } else {
            recorder.onFrame(false);
        }
    }
}
