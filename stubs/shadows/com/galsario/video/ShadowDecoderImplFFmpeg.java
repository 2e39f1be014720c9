// Stand-in for the native library "video-jni" (FFmpeg H.264/HEVC decoder with ANativeWindow
// output) behind com.galsario.video.DecoderImplFFmpeg. Each processed buffer gives one blank
// YUV 4:2:0 frame of the opened size; surfaces are only remembered.
package com.galsario.video;

import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DecoderImplFFmpeg.class)
public class ShadowDecoderImplFFmpeg {
    private static final AtomicLong handles = new AtomicLong();

    private int width;
    private int height;
    private boolean opened;
    private Surface surface;

    @Implementation
    protected long nativeCreate() {
        return handles.incrementAndGet();
    }

    @Implementation
    protected int nativeOpen(long handle, int width, int height, int mode, int bufferType, int codec) {
        if (width <= 0 || height <= 0) {
            return 0;
        }
        this.width = width;
        this.height = height;
        opened = true;
        return width * height * 3 / 2;
    }

    @Implementation
    protected ByteBuffer nativeProcess(long handle, Decoder.VideoBufferInfo info, Decoder.VideoFormat format,
                                       ByteBuffer buffer) {
        if (!opened || info.size <= 0) {
            return null;
        }
        ByteBuffer frame = ByteBuffer.allocateDirect(width * height * 3 / 2);
        info.offset = 0;
        info.size = frame.capacity();
        return frame;
    }

    @Implementation
    protected void nativeAttachSurface(long handle, Surface surface, int pixelFormat) {
        this.surface = surface;
    }

    @Implementation
    protected void nativeDetachSurface(long handle, Surface surface) {
        if (this.surface == surface) {
            this.surface = null;
        }
    }

    @Implementation
    protected void nativeClose(long handle) {
        opened = false;
    }

    @Implementation
    protected void nativeRelease(long handle) {
        opened = false;
        surface = null;
    }
}
