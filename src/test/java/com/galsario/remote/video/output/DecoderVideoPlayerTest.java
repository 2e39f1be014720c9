package com.galsario.remote.video.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.VideoHost;
import com.galsario.remote.video.VideoPolicy;
import com.galsario.remote.video.VideoSurface;
import com.galsario.remote.video.recorder.DefaultIdrAdjuster;
import com.galsario.video.Decoder;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;

/** Session video: the stream given to the player is decoded by MediaCodec onto the player's view surface. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DecoderVideoPlayerTest {

    @Test
    public void streamFramesAreDecodedOntoTheViewSurface() throws Exception {
        ShadowMediaCodec.addDecoder("video/avc",
                new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
        List<Long> shown = new CopyOnWriteArrayList<>();
        List<VideoSurface> views = new CopyOnWriteArrayList<>();
        Context context = RuntimeEnvironment.getApplication();
        DecoderVideoPlayer player = new DecoderVideoPlayer.Builder()
                .setPolicy(new VideoPolicy(Decoder.Mode.SURFACE))
                .setRecorder(new DefaultIdrAdjuster(0))
                .setStats(shown::add)
                .setId(1)
                .build();
        player.attachToHost(new VideoHost() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void addView(VideoSurface view) {
                views.add(view);
            }

            @Override
            public void removeView(VideoSurface view) {
                views.remove(view);
            }
        });
        assertSame(player, views.get(0));
        ShadowSurfaceView.FakeSurfaceHolder fake = Shadows.shadowOf((SurfaceView) player.getView()).getFakeSurfaceHolder();
        SurfaceHolder holder = fake.getSurface() != null ? fake : new ShadowSurfaceView.FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        for (SurfaceHolder.Callback callback : fake.getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        player.start(null);
        player.onFormat(0, new VideoFormat(320, 240, 0, 0));
        byte[] config = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
        player.onBuffer(0, new VideoBufferInfo(2, 0, config.length, 0L), ByteBuffer.wrap(config));
        for (int i = 1; i <= 4; i++) {
            byte[] frame = {0, 0, 0, 1, 0x65, (byte) i};
            player.onBuffer(0, new VideoBufferInfo(1, 0, frame.length, i * 33L), ByteBuffer.wrap(frame));
        }
        for (int i = 0; i < 100 && shown.size() < 3; i++) {
            Thread.sleep(20);
        }
        assertTrue(shown.size() >= 3);
        assertEquals(new Point(320, 240), player.getSize());

        player.close();
        assertNull(player.getStreamSink());
        assertEquals(VideoPlayer.StatusValues.CLOSED, statusOf(player));
    }

    private static int statusOf(VideoPlayer player) {
        int[] status = new int[1];
        player.setListener(s -> status[0] = s);
        return status[0];
    }
}
