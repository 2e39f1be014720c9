/*
 * Contract for a recorder view model that receives video callbacks, takes audio and video sources,
 * and starts a recording from a file-info provider, length limit and start time, reporting
 * progress as LiveData.
 */
package com.galsario.remote.video.recorder.mvvm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.galsario.recorder.RecordingController;
import com.galsario.remote.audio.AudioClientParams;
import com.galsario.remote.audio.SampleBitsAwareSink;
import com.galsario.remote.video.input.AbstractRecorderInput;
import com.galsario.remote.video.stream.VideoListener;

import java.io.Closeable;

public interface RecorderViewModel extends VideoListener, AudioClientParams, Closeable {
    void setSources(@Nullable SampleBitsAwareSink audio, @Nullable AbstractRecorderInput video);
    LiveData<RecorderLiveResult<RecorderResult>> get();
    LiveData<RecorderLiveResult<RecorderResult>> start(@NonNull RecordingController.MediaFileInfoProvider fileInfo, int lengthLimit, long startTime);
    void stop();
}
