package com.galsario.remote.session.builder;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.AccountBeans;
import com.galsario.media.audio.AudioPlayer;
import com.galsario.remote.audio.AudioClientParams;
import com.galsario.remote.audio.AudioDelegateBase;
import com.galsario.remote.audio.PcmPlayer;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.service.TransferListener;
import com.galsario.remote.session.AudioFocusControl;
import com.galsario.remote.utils.json.GsonHolder;
import com.galsario.remote.bean.VideoInfo;
import com.galsario.remote.video.VideoClientBridge;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.stream.BaseVideoStreamSink;
import com.galsario.remote.video.stream.VideoStreamSink;
import com.galsario.usb.UsbVhci;
import com.galsario.utils.clipboard.ClipboardImpl;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A remote-desktop session: its video (streams from the native engine), its audio controller,
 * the remote displays, clipboard, files and USB.
 */
public class SessionDesktop extends Session {
    private static final Logger LOG = LoggerFactory.getLogger("ST-SessionDesktop");

    /**
     * Handles one kind of data the remote side pushes (session info, statistics).
     */
    public interface DataHandler {
        void handle(byte[] data);
    }

    public interface DisplayParser {
        @Nullable
        List<AccountBeans.DisplayInfo> parse(byte[] data);
    }

    public final SessionAudioManager sessionController;
    private final VideoClientBridge videoStream;
    @Nullable
    private final ClipboardImpl clipboardManager;
    @Nullable
    private final SessionParams sessionParams;
    @Nullable
    public final FileClient.Client fileClient;
    @Nullable
    public final UsbVhci usbManager;
    @Nullable
    public final TransferListener serviceManager;
    @Nullable
    public final AudioPlayer audioSource;

    private volatile int[] displays = new int[0];
    private volatile int mainDisplay;
    private volatile int activeDisplay;
    private volatile int micStatus;
    @Nullable
    private volatile String stats;

    /** Session info (JSON) pushed by the remote side. */
    public final DataHandler infoHandler = data -> setExtraInfo(toText(data));
    /** Latest statistics (JSON) pushed by the remote side, for the stats overlay. */
    public final DataHandler statsHandler = data -> stats = toText(data);
    /** The remote displays (JSON list). */
    public final DisplayParser displayParser = data -> GsonHolder.get().fromJson(toText(data),
            new TypeToken<List<AccountBeans.DisplayInfo>>() {
            }.getType());

    private static String toText(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    private SessionDesktop(DesktopBuilder builder) {
        super(builder);
        clipboardManager = builder.clipboardManager;
        sessionParams = builder.sessionParams;
        fileClient = builder.fileClient;
        usbManager = builder.usbManager;
        serviceManager = builder.serviceManager;
        audioSource = builder.audioSource;
        videoStream = new VideoClientBridge(sessionId, jniBridge, true);
        final SessionParams params = sessionParams;
        sessionController = new SessionAudioManager(jniBridge, sessionId, params == null ? null
                : (config, tag) -> new AudioFocusControl(params.getContext(), config, tag), true, serverBean, options, null);
    }

    /**
     * The USB host controller this session redirects devices through; null without USB.
     */
    @Nullable
    public UsbVhci getUsbManager() {
        return usbManager;
    }

    @Nullable
    public Context getContext() {
        return sessionParams != null ? sessionParams.getContext() : null;
    }

    /**
     * Where the native engine delivers this session's video.
     */
    @NonNull
    public VideoClientBridge getVideoStream() {
        return videoStream;
    }

    /**
     * Where the native engine delivers an audio stream: 0 is the remote computer's sound (the
     * playback client), the others the voice and microphone streams.
     */
    public PcmPlayer getAudioStream(int streamId) {
        return streamId == 0 ? desktopSound : sessionController.getAudioStream(streamId);
    }

    private final PcmPlayer desktopSound = new PcmPlayer() {
        @NonNull
        @Override
        public AudioClientParams getSink() {
            return (AudioClientParams) ((AudioDelegateBase) sessionController.playbackClient).getClient();
        }

        @Override
        public void setMuted(boolean muted) {
            sessionController.setAudioMute(muted);
        }

        @Override
        public void close() {
            sessionController.playbackClient.close();
        }
    };

    /** The remote screen size the session started with; null when unknown. */
    @Nullable
    public Point getResolution() {
        return serverInfoBean != null && serverInfoBean.width > 0 && serverInfoBean.height > 0
                ? new Point(serverInfoBean.width, serverInfoBean.height) : null;
    }

    /** This device, as the performance report names it. */
    public String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public int getFramerate() {
        return sessionMode != null ? sessionMode.getFpsAvg() : 0;
    }

    public int getBitrate() {
        return sessionMode != null ? sessionMode.getBpsAvg() : 0;
    }

    /** What the performance report says about the video: the last announced format. */
    public final VideoTracker videoTracker = new VideoTracker();

    public class VideoTracker {
        /** Null before the engine announced a format. */
        @Nullable
        public VideoInfo getVideoInfo() {
            final VideoFormat format = videoStream.getLastFormat();
            if (format == null) {
                return null;
            }
            return new VideoInfo(format.codec == VideoFormat.CodecType.HEVC ? "HEVC" : "AVC", 0, 0,
                    getFramerate(), 0, format.width, format.height);
        }
    }

    /** The display the video now shows. */
    public void setDisplayId(int displayId) {
        this.activeDisplay = displayId;
    }

    @Nullable
    private VideoStreamSink streamAt(int index) {
        final java.util.List<VideoStreamSink> streams = videoStream.getStreams();
        return streams != null && index >= 0 && index < streams.size() ? streams.get(index) : null;
    }

    /** Stats-overlay names of the index-th video stream: its status, its stream id, the video mode. */
    public String getPlayerStatusName(int index) {
        final VideoStreamSink sink = streamAt(index);
        if (sink == null) {
            return "N/A";
        }
        return sink instanceof BaseVideoStreamSink ? ((BaseVideoStreamSink) sink).describeStatus() : String.valueOf(sink.getStatus());
    }

    public String getPlayerSourceName(int index) {
        final VideoStreamSink sink = streamAt(index);
        return sink == null ? "N/A" : String.valueOf(sink.getId());
    }

    public String getPlayerModeName(int index) {
        return serverInfoBean != null && serverInfoBean.multiVideoStream ? "MULTI" : "SINGLE";
    }

    public void setDisplays(int[] ids, int mainDisplay, int activeDisplay) {
        this.displays = ids;
        this.mainDisplay = mainDisplay;
        this.activeDisplay = activeDisplay;
    }

    public int[] getDisplays() {
        return displays;
    }

    public int getMainDisplay() {
        return mainDisplay;
    }

    public int getActiveDisplay() {
        return activeDisplay;
    }

    @Nullable
    public String getStats() {
        return stats;
    }

    /**
     * Redirected-microphone status from the native engine.
     */
    public void onMicStatusChanged(long id, int status) {
        micStatus = status;
    }

    public int getMicStatus() {
        return micStatus;
    }

    /**
     * Native asks whether a remote clipboard item may be taken: 0 when this session syncs the
     * clipboard, -1 when it has no clipboard.
     */
    public int onClipboard2Description(long clipboardId, int flags) {
        return clipboardManager != null ? 0 : -1;
    }

    public void onClipboard2Status(long clipboardId, int status, int extra) {
        LOG.trace("clipboard:{} status:{} extra:{}", clipboardId, status, extra);
    }

    @Override
    public void markStopped() {
        super.markStopped();
        sessionController.onStop();
        videoStream.close();
    }

    public static class DesktopBuilder extends SessionBuilder {
        private ClipboardImpl clipboardManager;
        private SessionParams sessionParams;
        private FileClient.Client fileClient;
        private UsbVhci usbManager;
        private TransferListener serviceManager;
        private AudioPlayer audioSource;

        /**
         * The player the remote computer's sound goes to.
         */
        public DesktopBuilder setAudioSource(AudioPlayer audioSource) {
            this.audioSource = audioSource;
            return this;
        }

        public DesktopBuilder setClipboardManager(ClipboardImpl clipboardManager) {
            this.clipboardManager = clipboardManager;
            return this;
        }

        public DesktopBuilder setSessionParams(SessionParams sessionParams) {
            this.sessionParams = sessionParams;
            return this;
        }

        public DesktopBuilder setFileClient(FileClient.Client fileClient) {
            this.fileClient = fileClient;
            return this;
        }

        public DesktopBuilder setUsbManager(UsbVhci usbManager) {
            this.usbManager = usbManager;
            return this;
        }

        public DesktopBuilder setServiceManager(TransferListener serviceManager) {
            this.serviceManager = serviceManager;
            return this;
        }

        @Override
        public Session build() {
            return new SessionDesktop(this);
        }
    }
}
