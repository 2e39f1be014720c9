/*
 * Adapts a VideoPlayer to an Android ViewModel, mostly by forwarding each call to the wrapped
 * player. It also turns the player's integer status callbacks into Resource values posted to one
 * LiveData. start and stop return that LiveData, whatever the player returns, so observers see
 * status changes reported through the listener.
 */
package com.galsario.remote.video.output;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.VideoHost;
import com.galsario.remote.video.VideoPolicy;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoPlayerViewModel extends ViewModel implements VideoPlayer {
    private final Logger logger = LoggerFactory.getLogger("ST-VideoOutputPlayer");
    private final MutableLiveData<Resource> liveState = new MutableLiveData<>();

    private final VideoPlayer player;

    public VideoPlayerViewModel(VideoPlayer player) {
        this.player = player;
        // A null player is rejected here because every method dereferences it.
        if (this.player == null) {
            throw new IllegalArgumentException("VideoPlayerViewModel delegate should not null");
        }

        // postValue is used because the listener may be called from whatever thread changed the
        // status; values outside the four known statuses are ignored.
        this.player.setListener(status -> {
            switch (status) {
                case StatusValues.INIT:
                    VideoPlayerViewModel.this.liveState.postValue(Resource.init());
                    break;
                case StatusValues.STARTED:
                    VideoPlayerViewModel.this.liveState.postValue(Resource.started());
                    break;
                case StatusValues.STOPPED:
                    VideoPlayerViewModel.this.liveState.postValue(Resource.stopped());
                    break;
                case StatusValues.CLOSED:
                    VideoPlayerViewModel.this.liveState.postValue(Resource.closed());
                    break;
            }
        });
    }

    @Override
    public int getCodec() {
        return player.getCodec();
    }

    @Override
    public void detachFromHost(VideoHost host) {
        player.detachFromHost(host);
    }

    @Override
    public void setListener(@Nullable Listener listener) {
        player.setListener(listener);
    }

    @Override
    public LiveData<Resource> start(@NonNull VideoPolicy policy) {
        // The wrapped player's own return value is discarded in favour of liveState.
        player.start(policy);
        return liveState;
    }

    @Override
    public void close() throws IOException {
        player.close();
    }

    @Override
    public LiveData<Resource> getState() {
        return liveState;
    }

    @Override
    public VideoPolicy getPolicy() {
        return player.getPolicy();
    }

    @Override
    public Point getSize() {
        return player.getSize();
    }

    /**
     * Stream callbacks pass straight through, so a DecoderVideoPlayer underneath forwards them to
     * its stream sink.
     */
    @Override
    public void onFormat(int streamId, @NonNull VideoFormat videoFormat) {
        player.onFormat(streamId, videoFormat);
    }

    @Override
    public LiveData<Resource> stop() {
        player.stop();
        return liveState;
    }

    @Override
    public void onBuffer(final int streamId, @NonNull VideoBufferInfo info, final ByteBuffer frame) {
        player.onBuffer(streamId, info, frame);
    }

    @Override
    public void attachToHost(VideoHost host) {
        player.attachToHost(host);
    }


}
