/*
 * Provides a no-op VideoStreamSink for subclasses to extend, keeping the session id, stream id, a
 * log tag and a status that starts as PAUSED. Lifecycle, buffer and listener methods do nothing,
 * findListener returns null and registerListener returns false until overridden. Subclasses change
 * the status through setStatus and test it with isStatus.
 */
package com.galsario.remote.video.stream;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.LongStrings;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;

import java.nio.ByteBuffer;

public class BaseVideoStreamSink implements VideoStreamSink {
    protected final int streamId;
    protected final long sessionId;
    protected final String tag;
    private int status = VideoStreamStatus.PAUSED;

    public BaseVideoStreamSink(long sessionId, int streamId) {
        this.sessionId = sessionId;
        this.streamId = streamId;
        // The tag joins the session id as given by LongStrings.toUnsignedString with the stream
        // id, e.g. stream 2 ends in "-2".
        this.tag = "VideoStreamSink-" + LongStrings.toUnsignedString(sessionId) + "-" + streamId;
    }

    @Override
    public void start() {
        // NOP
    }

    public String describeStatus() {
        switch (status) {
            case VideoStreamStatus.PAUSED:
                return "PAUSED";
            case VideoStreamStatus.RUNNING:
                return "RUNNING";
        }
        // Any value other than the two known constants, such as one set through setStatus, is
        // reported as UNKNOWN.
        return "UNKNOWN";
    }

    @Override
    public void onBuffer(int streamId, @NonNull VideoBufferInfo bufferInfo, ByteBuffer byteBuffer) {
        // NOP
    }

    @Override
    public void setListener(VideoListener listener) {
        // NOP
    }

    protected boolean isStatus(int expectStatus) {
        return status == expectStatus;
    }

    protected boolean setStatus(int newStatus) {
        // Returns true only on a real change, so callers can act once per transition; setting
        // RUNNING twice returns true, then false.
        if (this.status != newStatus) {
            this.status = newStatus;
            return true;
        }
        return false;
    }

    @Override
    public void pause() {
        // NOP
    }

    @Nullable
    @Override
    public VideoListener findListener(String tag) {
        return null;
    }

    @Override
    public void onFormat(int streamId, @NonNull VideoFormat videoFormat) {
        // NOP
    }

    @Override
    public void resume() {
        // NOP
    }

    @Override
    public int getId() {
        return streamId;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void addListener(VideoListener listener) {
        // NOP
    }

    @Override
    public boolean registerListener(String tag, VideoListener listener) {
        return false;
    }

    @Override
    public void unregisterListener(String tag) {
        // NOP
    }

    @Override
    public void release() {
        // NOP
    }
}
