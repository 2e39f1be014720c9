/*
 * Runs one RecordingController recording at a time and publishes its lifecycle as LiveData.
 * setSources stores the audio sink and the video input. start binds them with a listener that
 * collects saved file paths and posts started, failed or stopped results carrying those paths and
 * the start time. Video format and buffer callbacks are forwarded to the stored video input, audio
 * callbacks are ignored, and close only stops the recorder.
 */
package com.galsario.remote.video.recorder.mvvm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.recorder.RecordingController;
import com.galsario.recorder.StreamSource;
import com.galsario.remote.audio.AudioBufferInfo;
import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.audio.SampleBitsAwareSink;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.input.AbstractRecorderInput;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecorderViewModelImpl extends ViewModel implements RecorderViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-Video");
    private final MutableLiveData<RecorderLiveResult<RecorderResult>> state = new MutableLiveData<>();
    private final RecordingController recorder;
    /**
     * Saved file paths of the current recording, cleared at each start and filled by onFileSaved.
     */
    private final List<String> outputs = new ArrayList<>();

    private long startTime;

    private SampleBitsAwareSink audioSource;
    private AbstractRecorderInput videoInput;

    public RecorderViewModelImpl(final RecordingController recorder) {
        this.recorder = recorder;
        if (this.recorder == null) {
            throw new IllegalArgumentException("RecorderViewModel recorder should not null");
        }
    }


    private void startRecording(@NonNull RecordingController.MediaFileInfoProvider fileInfoProvider, int lengthLimit, @Nullable StreamSource audioSource, @Nullable StreamSource videoSource) {
        logger.trace("");
        // Clearing first keeps paths from an earlier recording out of this recording's error or
        // stop result.
        outputs.clear();
        recorder.bindSources(fileInfoProvider, lengthLimit, audioSource, videoSource, new RecordingController.RecorderListener() {
            @Override
            public void onStarted() {
                // postValue can be called from any thread and delivers the value later on the main
                // thread, so observers see each result asynchronously.
                state.postValue(RecorderLiveResult.started(RecorderResult.started(startTime)));
            }

            @Override
            public void onError(int errorCode) {
                state.postValue(RecorderLiveResult.failed(RecorderResult.error(outputs, errorCode, startTime)));
            }

            @Override
            public void onFileSaved(String filepath) {
                logger.info("output:{}", filepath);
                outputs.add(filepath);
            }

            @Override
            public void onStopped() {
                state.postValue(RecorderLiveResult.stopped(RecorderResult.stopped(outputs, startTime)));
            }
        });
        // Sources and listener are bound before start so the recorder has them when it begins.
        recorder.start();
    }

    @Override
    public void onFormat(@NonNull AudioFormat format) {

    }

    @Override
    public void onAudioBuffer(@NonNull AudioBufferInfo info, ByteBuffer buffer) {

    }

    @Override
    public void setSources(@Nullable SampleBitsAwareSink audio, @Nullable AbstractRecorderInput video) {
        this.audioSource = audio;
        this.videoInput = video;
    }

    @Override
    public void onFormat(int streamId, @NonNull VideoFormat format) {
        // Video callbacks go to whichever input setSources last stored, and are dropped while it
        // is null.
        if (videoInput != null) {
            videoInput.onFormat(streamId, format);
        }
    }

    @Override
    public void onBuffer(int streamId, @NonNull VideoBufferInfo info, ByteBuffer buffer) {
        if (videoInput != null) {
            videoInput.onBuffer(streamId, info, buffer);
        }
    }

    @Override
    public void close() throws IOException {
        logger.trace("+");
        stop();
        logger.trace("-");
    }

    @Override
    public LiveData<RecorderLiveResult<RecorderResult>> get() {
        return state;
    }

    @Override
    public synchronized LiveData<RecorderLiveResult<RecorderResult>> start(@NonNull RecordingController.MediaFileInfoProvider fileInfoProvider, int lengthLimit, long startTime) {
        logger.trace("");
        // A RUNNING state means a recording is already active, so the existing LiveData is
        // returned without binding again.
        RecorderLiveResult<RecorderResult> currentState = state.getValue();
        if (currentState != null && RecorderLiveResult.Status.RUNNING.equals(currentState.status)) {
            logger.warn("RecorderViewModel already in running");
            return state;
        }
        // Stored before starting so each listener callback reports this start time.
        this.startTime = startTime;
        // Sources are read at this point, so setSources must be called before start to take effect
        // for this recording.
        startRecording(fileInfoProvider, lengthLimit, audioSource, videoInput);
        return state;
    }

    @Override
    public synchronized void stop() {
        logger.trace("");
        recorder.stop();
    }
}
