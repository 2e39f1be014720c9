/*
 * Converts remote video frame info and stream formats into recorder types, returning null for null
 * input. Frame info fields are copied one for one. For formats, the rotation constant is mapped to
 * degrees, and the three codec-specific buffers become SPS, PPS and VPS.
 */
package com.galsario.remote.video.input;

import android.annotation.SuppressLint;

import com.galsario.recorder.VideoBufferInfo2;
import com.galsario.recorder.VideoFormat2;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;

import java.nio.ByteBuffer;

public class VideoConverter {

    public static VideoBufferInfo2 toSampleInfo(VideoBufferInfo input) {
        if (input == null) {
            return null;
        }
        return new VideoBufferInfo2(input.flags, input.offset, input.size, input.pts);
    }

    /**
     * csd0, csd1 and csd2 are passed through unchanged as SPS, PPS and VPS; none of them is
     * checked for null here.
     */
    @SuppressLint("WrongConstant")
    public static VideoFormat2 toFrameParams(VideoFormat input, ByteBuffer csd0, ByteBuffer csd1, ByteBuffer csd2) {
        if (input == null) {
            return null;
        }

        int rotation = 0;
        switch (input.rotation) {
            case VideoFormat.RotationType.ROTATION_0:
                break;
            case VideoFormat.RotationType.ROTATION_90:
                rotation = 90;
                break;
            case VideoFormat.RotationType.ROTATION_180:
                rotation = 180;
                break;
            case VideoFormat.RotationType.ROTATION_270:
                rotation = 270;
                break;
            // Any rotation constant outside the four known ones leaves rotation at 0 degrees.
            default:
                break;
        }

        return new VideoFormat2.VideoFormatBuilder()
                .setWidth(input.width)
                .setHeight(input.height)
                .setCodec(input.codec)
                .setSps(csd0)
                .setPps(csd1)
                .setVps(csd2)
                .setRotation(rotation)
                .build();

    }
}
