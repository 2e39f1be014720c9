package com.galsario.remote.video.recorder.mvvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galsario.recorder.MediaMuxerRecorder;
import com.galsario.recorder.RecordingController;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.input.PushRecorderInput;
import com.galsario.remote.video.recorder.DefaultIdrAdjuster;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import storage.FileDescriptorProvider;

/** Session recording: the session's video stream is muxed into an MP4 file from start to stop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecorderViewModelImplTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recordingRunsFromStartToStopAndWritesItsFile() throws Exception {
        File out = new File(tmp.getRoot(), "DCIM/rec/session_00.mp4");
        RecorderViewModelImpl recorder = start(out);
        assertEquals(RecorderLiveResult.Status.RUNNING, recorder.get().getValue().status);

        recordUntilWritten(recorder, out);
        recorder.stop();
        shadowOf(Looper.getMainLooper()).idle();

        RecorderLiveResult<RecorderResult> result = recorder.get().getValue();
        assertEquals(RecorderLiveResult.Status.STOPPED, result.status);
        assertEquals(Collections.singletonList(out.getPath()), result.data.outputs);
        assertEquals(5L, result.data.startTime);
        assertTrue(out.length() > 0);
    }

    @Test
    public void aVideoFrameWithAnOlderTimestampIsSkippedAndRecordingGoesOn() throws Exception {
        File out = new File(tmp.getRoot(), "DCIM/rec/session_01.mp4");
        RecorderViewModelImpl recorder = start(out);
        int i = recordUntilWritten(recorder, out);
        byte[] late = {0, 0, 1, 0x41, 9, 1, 2, 3};
        recorder.onBuffer(0, new VideoBufferInfo(0, 0, late.length, 0L), ByteBuffer.wrap(late));
        byte[] next = {0, 0, 1, 0x41, 10, 1, 2, 3};
        recorder.onBuffer(0, new VideoBufferInfo(0, 0, next.length, i * 40L), ByteBuffer.wrap(next));
        recorder.stop();
        shadowOf(Looper.getMainLooper()).idle();

        RecorderLiveResult<RecorderResult> result = recorder.get().getValue();
        assertEquals(RecorderLiveResult.Status.STOPPED, result.status);
        assertEquals(Collections.singletonList(out.getPath()), result.data.outputs);
    }

    /** A recorder of the session's pushed video, started into that file. */
    private static RecorderViewModelImpl start(File out) {
        RecorderViewModelImpl recorder = new RecorderViewModelImpl(new MediaMuxerRecorder(new FileDescriptorProvider()));
        recorder.setSources(null, new PushRecorderInput(new DefaultIdrAdjuster(0)));
        recorder.start(() -> new RecordingController.MediaFileInfo(out.getName(), "DCIM/rec", "video/mp4", out.getPath()), 1, 5L);
        shadowOf(Looper.getMainLooper()).idle();
        return recorder;
    }

    /** Sends the format, the config frame and key frames until the file holds data; returns the next frame's number. */
    private static int recordUntilWritten(RecorderViewModelImpl recorder, File out) throws InterruptedException {
        recorder.onFormat(0, new VideoFormat(320, 240, 0, 0));
        byte[] config = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
        recorder.onBuffer(0, new VideoBufferInfo(2, 0, config.length, 0L), ByteBuffer.wrap(config));
        // frames pushed before the recorder thread opens its input are dropped, so push until one lands
        int i = 1;
        for (; i < 100 && out.length() == 0; i++) {
            byte[] frame = {0, 0, 1, 0x65, (byte) i, 1, 2, 3};
            recorder.onBuffer(0, new VideoBufferInfo(1, 0, frame.length, i * 40L), ByteBuffer.wrap(frame));
            Thread.sleep(20);
        }
        return i;
    }
}
