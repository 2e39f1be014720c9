/*
 * Pulls the parameter-set NAL units out of an encoded AVC or HEVC frame and repacks them.
 * splitFrame copies the buffer into an array, runs a codec-specific parser through NalReaderImpl,
 * and prefixes each unit it finds with NalUtils.START_CODE. packFrame joins those pieces into one
 * direct buffer. Both work on duplicates, so the caller's buffer position is left alone.
 */
package com.galsario.remote.video;

import nal.AvcNalParser;
import nal.HevcNalParser;
import nal.NalReader;
import nal.NalReaderImpl;
import nal.NalResult;
import nal.NalUtils;

import androidx.annotation.Nullable;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class VideoBufferUtil {

    private VideoBufferUtil() {
    }

    /**
     * Returns null whenever splitFrame does. Output order is extra (VPS), then header (SPS), then
     * body (PPS).
     */
    @Nullable
    public static ByteBuffer packFrame(@Nullable ByteBuffer buffer, @VideoFormat.CodecType.CodecTypeAnnotation int codec) {
        /*
         * split frame
         */
        FrameParts frameParts = splitFrame(buffer, codec);
        if (frameParts == null) {
            return null;
        }

        /*
         * pack and flip for use
         */
        int targetSize = 0;
        // The target size is the exact sum of the parts. Example: header 12, body 8 and no extra
        // give 20 bytes, so the buffer is full after the puts and flip yields position 0, limit
        // 20.
        targetSize += frameParts.header.remaining();
        targetSize += frameParts.body.remaining();
        targetSize += frameParts.extra != null ? frameParts.extra.remaining() : 0;

        ByteBuffer packOutput = ByteBuffer.allocateDirect(targetSize);

        if (frameParts.extra != null) {
            // Putting duplicates leaves the FrameParts buffers' positions unchanged, so the parts
            // stay readable afterwards.
            packOutput.put(frameParts.extra.duplicate());
        }
        packOutput.put(frameParts.header.duplicate());
        packOutput.put(frameParts.body.duplicate());

        ((Buffer) packOutput).flip();

        return packOutput;
    }

    /**
     * ByteBuffer split with encoding scheme.
     *
     * @param buffer video frame buffer
     * @param codec  codec type from {@link VideoFormat.CodecType}
     * @return the split parts, or {@code null} if they can't be found
     */
    @Nullable
    public static FrameParts splitFrame(@Nullable ByteBuffer buffer, @VideoFormat.CodecType.CodecTypeAnnotation int codec) {
        if (buffer == null) {
            return null;
        }

        NalResult result;
        // Only AVC and HEVC are parsed; any other codec returns null.
        if (codec == VideoFormat.CodecType.AVC) {
            result = new AvcNalParser();
        } else if (codec == VideoFormat.CodecType.HEVC) {
            result = new HevcNalParser();
        } else {
            return null;
        }

        // Rewinding a duplicate copies from index 0 up to the limit, whatever the caller's
        // position was. Example: position 100, limit 500 copies 500 bytes.
        ByteBuffer byteBuffer = buffer.duplicate();
        ((Buffer) byteBuffer).rewind();


        int totalSize = byteBuffer.remaining();
        // An empty buffer returns null before any parsing happens.
        if (totalSize <= 0) {
            return null;
        }

        byte[] input = new byte[totalSize];
        byteBuffer.get(input);

        /*
         * pick out all
         */
        NalReader reader = new NalReaderImpl(input, 0, totalSize, result);

        // find may return null, and toByteBuffer maps that to null, so a missing SPS or PPS ends
        // at the check below.
        ByteBuffer sps = toByteBuffer(reader.find(NalResult.KIND_SPS));
        ByteBuffer pps = toByteBuffer(reader.find(NalResult.KIND_PPS));
        ByteBuffer vps = null;
        if (codec == VideoFormat.CodecType.HEVC) {
            vps = toByteBuffer(reader.find(NalResult.KIND_VPS));
        }

        // sps and pps are required. vps is looked up only for HEVC and may still be null.
        if (sps == null || pps == null) {
            return null;
        }

        return new FrameParts(sps, pps, vps);
    }


    /**
     * Returns null for a missing unit or missing bytes. Otherwise it builds a heap buffer of
     * START_CODE.length plus the unit length, holding the start code followed by the unit, flipped
     * for reading.
     */
    @Nullable
    private static ByteBuffer toByteBuffer(@Nullable NalResult.NalUnit unit) {
        byte[] bytes = null;
        if (unit != null) {
            bytes = unit.getBytes();
        }
        if (bytes == null) {
            return null;
        }

        ByteBuffer buf = ByteBuffer.allocate(NalUtils.START_CODE.length + bytes.length);
        buf.put(NalUtils.START_CODE);
        buf.put(bytes);
        ((Buffer) buf).flip();
        return buf;
    }

    /**
     * splitFrame fills header with the SPS, body with the PPS and extra with the VPS; extra may be
     * null, and packFrame checks for that.
     */
    public static final class FrameParts {
        public final ByteBuffer header;
        public final ByteBuffer body;
        public final ByteBuffer extra;

        public FrameParts(ByteBuffer header, ByteBuffer body, ByteBuffer extra) {
            this.header = header;
            this.body = body;
            this.extra = extra;
        }
    }
}
