/*
 * Frame source that reads from a native bridge handle. open resets the state, getFormat reads and
 * caches the current format, and read relies on that cached format. Until a frame carrying both
 * SPS and PPS has been seen, read discards frames, parsing each with the AVC or HEVC NAL parser,
 * and then returns the frame that had both. After that it passes frames straight through. open and
 * close are synchronized with each other.
 */
package com.galsario.remote.video.input;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.video.VideoFormat;
import com.galsario.video.Decoder;
import com.galsario.video.FrameSource;

import java.nio.ByteBuffer;

import nal.AvcNalParser;
import nal.HevcNalParser;
import nal.NalReader;
import nal.NalReaderImpl;
import nal.NalResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class LegacyVideoDecoder implements FrameSource {
    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    private final NativeVideoBridge.NativeDecoderHandle decoderHandle;
    private Decoder.VideoFormat decoderFormat;

    /**
     * Set once a frame with both SPS and PPS has been found; open clears it so each session waits
     * for fresh config.
     */
    private boolean configFound;

    public LegacyVideoDecoder(NativeVideoBridge nativeBridge) {
        this.decoderHandle = new NativeVideoBridge.NativeDecoderHandle(nativeBridge);
    }

    /**
     * Reads one frame from the bridge into buffer and converts its info; returns null when the
     * bridge returns nothing.
     */
    @Nullable
    private Decoder.VideoBufferInfo readFrame(@NonNull ByteBuffer buffer) {
        com.galsario.remote.video.VideoBufferInfo vdBuffer = this.decoderHandle.readBuffer(decoderHandle, buffer);
        return FormatConverter.toDecoderBufferInfo(vdBuffer);
    }

    @Override
    public Decoder.VideoFormat getFormat() {
        VideoFormat vdFmt = this.decoderHandle.readFormat(decoderHandle);
        Decoder.VideoFormat dcFmt = FormatConverter.toDecoderFormat(vdFmt);
        this.decoderFormat = dcFmt;
        logger.trace("decoder's video format:{}", dcFmt);
        return dcFmt;
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public Decoder.VideoBufferInfo read(@NonNull ByteBuffer buffer) {
        Decoder.VideoBufferInfo videoBufferInfo = null;

        if (!this.configFound) {

            Decoder.VideoFormat videoFormat = this.decoderFormat;

            // Loops until config is found, the thread is interrupted, or a read yields no frame,
            // an empty frame or finds no cached format. That last case returns whatever was read
            // without marking config found, so the next call searches again. If the thread is
            // interrupted before the first read, null is returned.
            for (int idx = 1; !Thread.currentThread().isInterrupted(); idx++) {

                // Each attempt reuses the caller's buffer, so earlier frames are overwritten and
                // discarded.
                buffer.clear();
                videoBufferInfo = readFrame(buffer);

                logger.warn("wait for iframe, read frame cnt:{}", idx);
                if (videoBufferInfo == null || videoBufferInfo.size <= 0 || videoFormat == null) {
                    break;
                }

                // Copies size bytes out of the buffer, which advances its position, so the parser
                // works on its own array.
                byte[] raw = new byte[videoBufferInfo.size];
                buffer.get(raw);

                NalReader nalReader = null;

                boolean spsFound = false;
                boolean ppsFound = false;
                // Codec 0 uses the AVC parser and codec 1 the HEVC parser; for any other value
                // neither unit is found and reading continues.
                switch (videoFormat.codec) {
                    case 0: {
                        nalReader = new NalReaderImpl(raw, 0, raw.length, new AvcNalParser());

                        NalResult.NalUnit sps = nalReader.find(NalResult.KIND_SPS);
                        if (sps != null) {
                            spsFound = true;
                        }

                        NalResult.NalUnit pps = nalReader.find(NalResult.KIND_PPS);
                        if (pps != null) {
                            ppsFound = true;
                        }
                    }
                    break;

                    case 1: {
                        nalReader = new NalReaderImpl(raw, 0, raw.length, new HevcNalParser());

                        // the VPS is looked up, but its result is not needed here
                        nalReader.find(NalResult.KIND_VPS);

                        NalResult.NalUnit sps = nalReader.find(NalResult.KIND_SPS);
                        if (sps != null) {
                            spsFound = true;
                        }

                        NalResult.NalUnit pps = nalReader.find(NalResult.KIND_PPS);
                        if (pps != null) {
                            ppsFound = true;
                        }
                    }
                    break;
                }
                if (spsFound && ppsFound) {
                    configFound = true;
                    break;
                }
            }

        } else {
            videoBufferInfo = readFrame(buffer);
        }

        return videoBufferInfo;
    }

    public NativeVideoBridge getDecoderHandle() {
        return this.decoderHandle.getBridge();
    }

    @Override
    public synchronized void close() {
        logger.trace("+");
        this.decoderHandle.close(decoderHandle);
        logger.trace("-");
    }

    /**
     * Opens the handle and forgets earlier config and format, so getFormat must be called again
     * before read can search.
     */
    @Override
    public synchronized void open() {
        logger.trace("");
        this.decoderHandle.open(decoderHandle);
        this.configFound = false;
        this.decoderFormat = null;
    }
}
