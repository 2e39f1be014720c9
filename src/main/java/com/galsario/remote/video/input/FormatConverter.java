/*
 * Converts the remote video layer's buffer info and format into the decoder's types; both methods
 * return null for null input and copy the fields one to one.
 */
package com.galsario.remote.video.input;

import android.annotation.SuppressLint;

import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.video.Decoder;

public class FormatConverter {

    public static Decoder.VideoBufferInfo toDecoderBufferInfo(VideoBufferInfo info) {
        if (info == null) return null;
        return new Decoder.VideoBufferInfo(info.flags, info.offset, info.size, info.pts);
    }

    @SuppressLint("WrongConstant")
    public static Decoder.VideoFormat toDecoderFormat(VideoFormat format) {
        if (format == null) return null;
        int rotation;
        // Maps the rotation enum to degrees; any value other than 90, 180 or 270 becomes 0.
        switch (format.rotation) {
            case VideoFormat.RotationType.ROTATION_90:
                rotation = 90;
                break;
            case VideoFormat.RotationType.ROTATION_180:
                rotation = 180;
                break;
            case VideoFormat.RotationType.ROTATION_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
                break;
        }
        return new Decoder.VideoFormat(format.width, format.height, rotation, format.codec);
    }
}
