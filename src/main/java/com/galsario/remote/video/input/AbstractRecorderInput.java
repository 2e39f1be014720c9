/*
 * Base for recorder inputs that are both a StreamPuller of VideoFormat2/VideoBufferInfo2 frames
 * and a VideoListener; each subclass picks the stream mode, which goes straight to StreamPuller.
 */
package com.galsario.remote.video.input;

import androidx.annotation.NonNull;

import com.galsario.recorder.StreamPuller;
import com.galsario.recorder.StreamSource;
import com.galsario.recorder.VideoBufferInfo2;
import com.galsario.recorder.VideoFormat2;
import com.galsario.remote.video.stream.VideoListener;

public abstract class AbstractRecorderInput extends StreamPuller<VideoFormat2, VideoBufferInfo2> implements VideoListener {

    public AbstractRecorderInput(@NonNull StreamSource.StreamMode mode) {
        super(mode);
    }
}
