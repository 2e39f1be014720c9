package com.galsario.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import storage.FileDescriptorProvider;

/** Session recording: pushed video frames are muxed into an MP4 file from start to stop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaMuxerRecorderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recordingRunsFromStartToStopAndWritesItsFile() throws Exception {
        CountDownLatch bound = new CountDownLatch(1);
        StreamPuller<VideoFormat2, VideoBufferInfo2> video = new StreamPuller<VideoFormat2, VideoBufferInfo2>(StreamSource.StreamMode.PUSH) {
            @Override
            public synchronized void setSink(StreamSink<VideoFormat2, VideoBufferInfo2> sink) {
                super.setSink(sink);
                bound.countDown();
            }
        };
        File out = new File(tmp.getRoot(), "DCIM/rec/session_00.mp4");
        List<String> events = new CopyOnWriteArrayList<>();
        MediaMuxerRecorder recorder = new MediaMuxerRecorder(new FileDescriptorProvider());
        recorder.bindSources(() -> new RecordingController.MediaFileInfo("session_00.mp4", "DCIM/rec", "video/mp4", out.getPath()),
                1, null, video, new RecordingController.RecorderListener() {
                    @Override
                    public void onStarted() {
                        events.add("started");
                    }

                    @Override
                    public void onError(int error) {
                        events.add("error " + error);
                    }

                    @Override
                    public void onFileSaved(String savedFile) {
                        events.add("saved " + savedFile);
                    }

                    @Override
                    public void onStopped() {
                        events.add("stopped");
                    }
                });

        recorder.start();
        assertTrue(bound.await(5, TimeUnit.SECONDS));
        video.onFormat2(new VideoFormat2.VideoFormatBuilder().setWidth(320).setHeight(240).setRotation(0).setCodec(0)
                .setSps(ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x67, 0x42, 0, 0x1e}))
                .setPps(ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80}))
                .build());
        for (int i = 0; i < 3; i++) {
            byte[] frame = {0, 0, 0, 1, 0x65, (byte) i, 1, 2, 3};
            video.onFrame(new VideoBufferInfo2(VideoBufferInfo2.BufferFlags.FLAG_KEY_FRAME, 0, frame.length, i * 40L), ByteBuffer.wrap(frame));
        }
        video.onFrame(new VideoBufferInfo2(VideoBufferInfo2.BufferFlags.FLAG_END_OF_STREAM, 0, 0, 0L), ByteBuffer.allocate(0));
        recorder.stop();

        assertEquals("started", events.get(0));
        assertEquals("saved " + out.getPath(), events.get(1));
        assertEquals("stopped", events.get(2));
        assertTrue(out.length() >= 27);
    }
}
