/*
 * Pull-mode recorder input that reads frames from a native bridge handle and turns them into
 * VideoFormat2 and VideoBufferInfo2 for the recorder. setSink opens the handle and resets the
 * IdrAdjuster. getFormat then reads frames into frameBuffer until one carries SPS and PPS (plus
 * VPS for HEVC), builds the record format from them and keeps that frame as pendingRecord. The
 * first readFrame replays that frame as a key frame; later calls read from the bridge, normalize
 * each buffer's start codes and report key frames to the adjuster. frameBuffer is also handed to
 * the puller through allocateBuffer.
 */
package com.galsario.remote.video.input;

import android.annotation.SuppressLint;
import android.media.MediaCodec;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.recorder.StreamPuller;
import com.galsario.recorder.StreamSink;
import com.galsario.recorder.StreamSource;
import com.galsario.recorder.VideoBufferInfo2;
import com.galsario.recorder.VideoFormat2;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.recorder.IdrAdjuster;

import java.nio.ByteBuffer;

import nal.AvcNalParser;
import nal.HevcNalParser;
import nal.NalReader;
import nal.NalReaderImpl;
import nal.NalResult;
import nal.NalUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class PullRecorderInput extends StreamPuller<VideoFormat2, VideoBufferInfo2> {
    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    private final NativeVideoBridge.NativeDecoderHandle bridgeHandle;
    /**
     * Frame left in frameBuffer by the last getFormat attempt; consumed by the next readFrame.
     */
    private VideoBufferInfo2 pendingRecord;
    private final IdrAdjuster recorder;
    /**
     * Scratch buffer passed to NalUtils.normalize and replaced by whatever it returns other than
     * the input, so later calls can reuse it.
     */
    private ByteBuffer spareBuffer;
    /**
     * Direct buffer sized for the largest resolution seen; frameWidth and frameHeight hold the
     * last one read and start at 0.
     */
    private ByteBuffer frameBuffer;
    private int frameWidth;
    private int frameHeight;

    public PullRecorderInput(NativeVideoBridge nativeBridge, IdrAdjuster recorder) {
        super(StreamSource.StreamMode.PULL);
        this.bridgeHandle = new NativeVideoBridge.NativeDecoderHandle(nativeBridge);
        this.recorder = recorder;
    }

    @Nullable
    private VideoBufferInfo2 readBridgeFrame(@NonNull ByteBuffer buffer) {
        VideoBufferInfo vdBuffer = bridgeHandle.readBuffer(bridgeHandle, buffer);
        if (vdBuffer != null) {
            return new VideoBufferInfo2(vdBuffer.flags, vdBuffer.offset, vdBuffer.size, vdBuffer.pts);
        }
        return null;
    }

    @Override
    @Nullable
    public VideoBufferInfo2 readFrame(@NonNull ByteBuffer buffer) throws IllegalStateException {
        VideoBufferInfo2 videoBufferInfo = null;

        // The pending frame is the one that supplied SPS/PPS in getFormat. It is sent first,
        // forced to a key-frame flag and reported to the adjuster as a key frame; if normalizing
        // it yields null, null is returned.
        if (pendingRecord != null) {
            videoBufferInfo = pendingRecord;
            ByteBuffer newSpareByf = NalUtils.normalize(frameBuffer, NalUtils.START_CODE, 0, (byte) 1, 2, spareBuffer);
            if (newSpareByf != frameBuffer) {
                spareBuffer = newSpareByf;
            }
            if (newSpareByf != null) {
                // When the result is already the caller's buffer, no copy is needed; otherwise its
                // bytes are copied into buffer and flipped for reading.
                if (newSpareByf != buffer) {
                    buffer.clear();
                    buffer.put(newSpareByf);
                    buffer.flip();
                }
                videoBufferInfo = new VideoBufferInfo2(MediaCodec.BUFFER_FLAG_KEY_FRAME, 0, buffer.remaining(), videoBufferInfo.presentationTimeUs);
            } else {
                videoBufferInfo = null;
            }
            this.pendingRecord = null;

            recorder.onFrame(true);

            return videoBufferInfo;
        }

        videoBufferInfo = readBridgeFrame(buffer);

        if (videoBufferInfo != null) {
            // Normalized bytes are copied back only when normalize returned a different, non-null
            // buffer; the info is then rebuilt with offset 0 and the new length, keeping flags and
            // pts.
            ByteBuffer newSpareByf = NalUtils.normalize(buffer, NalUtils.START_CODE, 0, (byte) 1, 2, spareBuffer);
            if (newSpareByf != buffer) {
                spareBuffer = newSpareByf;
            }

            if (newSpareByf != buffer && newSpareByf != null) {
                buffer.clear();
                buffer.put(newSpareByf);
                buffer.flip();
                videoBufferInfo = new VideoBufferInfo2(
                        videoBufferInfo.flags,
                        0,
                        buffer.remaining(),
                        videoBufferInfo.presentationTimeUs);
            }

            // A frame counts as key whenever its flags carry the key-frame bit.
            recorder.onFrame((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
        }

        // Only a flags value exactly equal to END_OF_STREAM counts as end; that, or a null read,
        // throws IllegalStateException.
        if (videoBufferInfo != null && videoBufferInfo.flags != MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
            return videoBufferInfo;
        }

        throw new IllegalStateException("VideoBuffer EOS");
    }

    @SuppressLint("SwitchIntDef")
    @Nullable
    @Override
    public VideoFormat2 getFormat() {
        VideoFormat2 recordFormat = null;

        // Loops until a frame with both SPS and PPS arrives or the thread is interrupted, and
        // returns null if interrupted. It returns null at once when the bridge reports no format,
        // or a width or height that is not positive.
        for (int idx = 1; !Thread.currentThread().isInterrupted(); idx++) {
            VideoFormat vdFmt = bridgeHandle.readFormat(bridgeHandle);
            if (vdFmt == null || vdFmt.width <= 0 || vdFmt.height <= 0) {
                return null;
            }

            // grow the frame buffer when the new resolution needs more room
            if ((vdFmt.width * vdFmt.height) > (frameWidth * frameHeight)) {
                // Sized at 1.5 bytes per pixel, so 1920x1080 needs 3,110,400 bytes. Since
                // frameWidth and frameHeight start at 0, the first valid format always allocates,
                // and a smaller later resolution reuses the larger buffer.
                frameBuffer = ByteBuffer.allocateDirect(vdFmt.width * vdFmt.height * 3 / 2);
            }
            frameBuffer.clear();
            frameWidth = vdFmt.width;
            frameHeight = vdFmt.height;
            // Each attempt overwrites pendingRecord, so the frame kept is the one whose config
            // ended the loop.
            pendingRecord = readBridgeFrame(frameBuffer);

            logger.info("wait iframe, read frame cnt:{}", idx);

            // Every sixth attempt asks the adjuster for an IDR, for example after reads 6, 12 and
            // 18.
            if (idx % 6 == 0) {
                logger.info("request idr to fetch the latest video i-frame");
                recorder.requestIdr();
            }

            // Copies through a duplicate so frameBuffer's position and limit stay as read, leaving
            // the pending frame intact for readFrame.
            byte[] raw = new byte[frameBuffer.remaining()];
            frameBuffer.duplicate().get(raw);

            NalReader nalReader = null;
            switch (vdFmt.codec) {
                case VideoFormat.CodecType.AVC: {
                    nalReader = new NalReaderImpl(raw, 0, raw.length, new AvcNalParser());
                }
                break;

                case VideoFormat.CodecType.HEVC: {
                    nalReader = new NalReaderImpl(raw, 0, raw.length, new HevcNalParser());
                }
                break;
            }

            ByteBuffer vps = null;
            ByteBuffer sps = null;
            ByteBuffer pps = null;

            // Only HEVC looks up a VPS; each unit found is rebuilt as a buffer prefixed with
            // NalUtils.START_CODE and flipped for reading.
            switch (vdFmt.codec) {
                case VideoFormat.CodecType.HEVC: {
                    NalResult.NalUnit nalVps = nalReader.find(NalResult.KIND_VPS);
                    if (nalVps != null) {
                        byte[] bytes = nalVps.getBytes();
                        if (bytes != null) {
                            vps = ByteBuffer.allocate(bytes.length + NalUtils.START_CODE.length);
                            vps.put(NalUtils.START_CODE);
                            vps.put(bytes);
                            vps.flip();
                        }
                    }
                }
                break;
            }

            NalResult.NalUnit nalSps = null;
            NalResult.NalUnit nalPps = null;
            switch (vdFmt.codec) {
                case VideoFormat.CodecType.AVC: {
                    nalSps = nalReader.find(NalResult.KIND_SPS);
                    nalPps = nalReader.find(NalResult.KIND_PPS);
                }
                break;

                case VideoFormat.CodecType.HEVC: {
                    nalSps = nalReader.find(NalResult.KIND_SPS);
                    nalPps = nalReader.find(NalResult.KIND_PPS);
                }
                break;
            }

            if (nalSps != null) {
                byte[] bytes = nalSps.getBytes();
                if (bytes != null) {
                    sps = ByteBuffer.allocate(bytes.length + NalUtils.START_CODE.length);
                    sps.put(NalUtils.START_CODE);
                    sps.put(bytes);
                    sps.flip();
                }
            }

            if (nalPps != null) {
                byte[] bytes = nalPps.getBytes();
                if (bytes != null) {
                    pps = ByteBuffer.allocate(bytes.length + NalUtils.START_CODE.length);
                    pps.put(NalUtils.START_CODE);
                    pps.put(bytes);
                    pps.flip();
                }
            }

            // Both SPS and PPS are required; the VPS may be null, and is always null for AVC.
            if (sps != null && pps != null) {
                logger.trace("sps:{}", sps);
                logger.trace("pps:{}", pps);
                recordFormat = VideoConverter.toFrameParams(vdFmt, sps, pps, vps);
                break;
            }
        }
        return recordFormat;
    }

    @Override
    public synchronized void close() {
        logger.trace("+");
        this.bridgeHandle.close(bridgeHandle);
        super.close();
        logger.trace("-");
    }

    @Override
    public synchronized void setSink(@NonNull StreamSink<VideoFormat2, VideoBufferInfo2> sink) {
        super.setSink(sink);
        this.bridgeHandle.open(bridgeHandle);
        this.recorder.reset();
    }

    @Override
    protected ByteBuffer allocateBuffer() {
        return this.frameBuffer;
    }
}
