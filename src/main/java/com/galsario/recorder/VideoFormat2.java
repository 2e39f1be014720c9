/*
 * Describes a video stream as an immutable object built through the nested builder, which copies
 * its fields into a new instance on each build. Fields that are never set keep the builder
 * defaults: width, height and rotation -1, codec 0, and null parameter-set buffers. The sps, pps
 * and vps buffers are stored by reference, so instances built from the same builder share them.
 * toString prints each ByteBuffer's summary rather than its contents.
 */
package com.galsario.recorder;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

public class VideoFormat2 {
    @Override
    public String toString() {
        return "VideoFormat{" +
                "width=" + width +
                ", height=" + height +
                ", rotate=" + rotation +
                ", codec=" + codec +
                ", sps=" + sps +
                ", pps=" + pps +
                ", vps=" + vps +
                '}';
    }

    public final int width;
    public final int height;
    /**
     * An index from RotationValues, 0 to 3 for 0 to 270 degrees, not a degree count.
     */
    public final @RotationValues.RotationDef int rotation;
    public final int codec;
    public final ByteBuffer sps;
    public final ByteBuffer pps;
    public final ByteBuffer vps;

    private VideoFormat2(VideoFormatBuilder b) {
        this.width = b.width;
        this.height = b.height;
        this.rotation = b.rotation;
        this.codec = b.codec;
        this.sps = b.sps;
        this.pps = b.pps;
        this.vps = b.vps;
    }

    /**
     * Setters return the builder for chaining and do no validation, so any int is accepted for
     * width, height, rotation or codec.
     */
    public static class VideoFormatBuilder {
        private int width = -1;
        private int height = -1;
        private @RotationValues.RotationDef int rotation = -1;
        private int codec = 0;
        private ByteBuffer sps;
        private ByteBuffer pps;
        private ByteBuffer vps;

        public VideoFormatBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public VideoFormatBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public VideoFormatBuilder setRotation(@RotationValues.RotationDef int rotation) {
            this.rotation = rotation;
            return this;
        }

        public VideoFormatBuilder setCodec(int codec) {
            this.codec = codec;
            return this;
        }

        public VideoFormatBuilder setSps(ByteBuffer sps) {
            this.sps = sps;
            return this;
        }

        public VideoFormatBuilder setPps(ByteBuffer pps) {
            this.pps = pps;
            return this;
        }

        public VideoFormatBuilder setVps(ByteBuffer vps) {
            this.vps = vps;
            return this;
        }

        public VideoFormat2 build() {
            return new VideoFormat2(this);
        }
    }

    public interface RotationValues {
        int ROTATION_0 = 0;
        int ROTATION_90 = 1;
        int ROTATION_180 = 2;
        int ROTATION_270 = 3;
        @IntDef
        @Retention(RetentionPolicy.SOURCE)
        @interface RotationDef {}
    }
}
