/*
 * Receives video events from native code and turns them into VideoListener calls, which the
 * ForwardingVideoListener base passes to the listener given at construction. @Keep keeps the entry
 * methods under these names for the native side.
 */
package com.galsario.remote.video;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.video.stream.VideoListener;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoSinkJniImpl extends VideoListener.ForwardingVideoListener {
    private static final Logger log = LoggerFactory.getLogger("ST-Video");

    static {
        // A failure in native class setup is logged rather than thrown, so loading the class still
        // succeeds.
        try {
            nativeClassInitialize();
        } catch (Throwable e) {
            log.warn("Failed to initialize VideoSinkJniImpl:\n", e);
        }
    }

    private static native void nativeClassInitialize();


    public VideoSinkJniImpl(@Nullable VideoListener dispatchTo) {
        super(dispatchTo);
    }

    @Keep
    public void onClose() {
        log.trace("");
        // Reports close as a buffer for vid 0 with flags 4, zero offset, size and time, and a null
        // buffer.
        onBuffer(0, new VideoBufferInfo(4, 0, 0, 0L), null);
    }

    @Keep
    public void onData(int vid, ByteBuffer byteBuffer, int offset, int size, int flags, long presentationTimeUs) {
        // The arguments are reordered into VideoBufferInfo's order: flags, offset, size, then
        // presentation time.
        VideoBufferInfo info = new VideoBufferInfo(flags, offset, size, presentationTimeUs);
        onBuffer(vid, info, byteBuffer);
    }

    @Override
    @Keep
    public void onFormat(int vid, @NonNull VideoFormat format) {
        log.trace("vid:{}, format:{}", vid, format);
        super.onFormat(vid, format);
    }
}
