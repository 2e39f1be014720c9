/*
 * Describes a stream's width, height, codec and rotation as public int fields. Constant sets and
 * source-only annotation types mark which ints the codec and rotation fields take. Static helpers
 * compare one aspect of two formats that may be null, while equals and hashCode cover all four
 * fields. @Keep stops the shrinker from removing or renaming the class.
 */
package com.galsario.remote.video;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Used to describe common info of a frame
 * <li>could mark codec type
 * <li>could mark how far rotated
 */
@Keep
public class VideoFormat {
    /**
     * VideoBufferUtil splits AVC with AvcNalParser and HEVC with HevcNalParser. It returns
     * null for any other codec.
     */
    public interface CodecType {

        int AVC = 0;
        int HEVC = 1;
        int VALUE_2 = 2;
        int VALUE_3 = 3;

        /**
         * SOURCE retention means the annotation is dropped at compile time, so nothing checks at
         * runtime that a passed int is one of these constants.
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface CodecTypeAnnotation {

        }
    }

    public interface RotationType {

        /**
         * Values count quarter turns rather than degrees: 90 degrees is stored as 1 and 270
         * degrees as 3.
         */
        int ROTATION_0 = 0;
        int ROTATION_90 = 1;
        int ROTATION_180 = 2;
        int ROTATION_270 = 3;

        @Retention(RetentionPolicy.SOURCE)
        @interface RotationTypeAnnotation {

        }
    }

    public int width;
    public int height;
    @CodecType.CodecTypeAnnotation
    public int codec;

    /**
     * {@link RotationType}
     */
    @RotationType.RotationTypeAnnotation
    public int rotation;

    /**
     * All fields start at 0, so the codec is AVC and the rotation is ROTATION_0 until they are
     * assigned.
     */
    public VideoFormat() {
    }

    /**
     * Rotation is left at 0 (ROTATION_0).
     */
    public VideoFormat(int width, int height, @CodecType.CodecTypeAnnotation int codec) {
        this.width = width;
        this.height = height;
        this.codec = codec;
    }

    public VideoFormat(int width, int height, @CodecType.CodecTypeAnnotation int codec, @RotationType.RotationTypeAnnotation int rotation) {
        this.width = width;
        this.height = height;
        this.codec = codec;
        this.rotation = rotation;
    }

    /**
     * Two nulls, or the same object, compare equal, and exactly one null compares unequal.
     * sameResolution and sameRotation follow the same rule for their fields.
     */
    public static boolean sameCodec(@Nullable VideoFormat f1, @Nullable VideoFormat f2) {
        if (f1 == f2) return true;
        if (f1 == null || f2 == null) return false;

        return f1.codec == f2.codec;
    }

    public static boolean sameResolution(@Nullable VideoFormat f1, @Nullable VideoFormat f2) {
        if (f1 == f2) return true;
        if (f1 == null || f2 == null) return false;

        return f1.width == f2.width && f1.height == f2.height;
    }

    public static boolean sameRotation(@Nullable VideoFormat f1, @Nullable VideoFormat f2) {
        if (f1 == f2) return true;
        if (f1 == null || f2 == null) return false;

        return f1.rotation == f2.rotation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof means a subclass instance never equals a VideoFormat,
        // even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        VideoFormat that = (VideoFormat) o;
        return width == that.width && height == that.height && codec == that.codec && rotation == that.rotation;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields equals compares, so equal formats get equal hashes.
        return ObjectUtils.hash(width, height, codec, rotation);
    }

    @Override
    public String toString() {
        return "VideoFormat{" +
                "width=" + width +
                ", height=" + height +
                ", codec=" + codec +
                ", rotation=" + rotation +
                '}';
    }
}
