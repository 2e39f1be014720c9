/*
 * A fragment that shows one remote desktop session, forwards the user's touches and keys to it,
 * and ends it on Back. newInstance packs the parameters into the fragment arguments, and onCreate
 * reads them back. onCreateView builds a focusable container that the soft keyboard treats as a
 * text editor. onViewCreated starts the decoder player and binds the client service; when the
 * service connects, attachSession looks the session up by id and wires its video, its sound and
 * optional link statistics. onDestroyView undoes that wiring in reverse, and the session field
 * stays null until the service has connected.
 */
package com.galsario.remote.session;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionMouseEvent;
import com.galsario.remote.detector.BenchmarkDetector;
import com.galsario.remote.keyboard.mvp.view.impl.KeyboardInputController;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceConnection;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionAudioManager;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.input.InputSender;
import com.galsario.remote.session.input.key.KeyInputEvent;
import com.galsario.remote.video.VideoClient;
import com.galsario.remote.video.VideoHost;
import com.galsario.remote.video.VideoPolicy;
import com.galsario.remote.video.VideoSurface;
import com.galsario.remote.video.output.DecoderVideoPlayer;
import com.galsario.remote.video.recorder.DefaultIdrAdjuster;
import com.galsario.remote.video.stream.VideoStreamSink;
import com.galsario.video.Decoder;

import keyboardsetting.KeyboardSettings;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The remote desktop: shows the session's video, sends touches as mouse events and keys to the
 * remote computer, and ends the session on disconnect.
 */
public class SessionCreator extends Fragment implements VideoHost, InputSender {
    private static final Logger LOG = LoggerFactory.getLogger("ST-SessionCreator");
    /**
     * The bundle key is the params class's canonical name, so newInstance and onCreate always use
     * the same key.
     */
    private static final String KEY_PARAMS = SessionCreatorParams.class.getCanonicalName();

    /** Mouse button bits sent with a pointer event. */
    static final int BUTTON_LEFT = 1;

    /**
     * This is read from the arguments in onCreate, so every method that uses it must run after
     * onCreate.
     */
    private SessionCreatorParams params;
    /**
     * This is the text-editor view that receives focus, touches and keys; the video view and the
     * stats overlay are added inside it.
     */
    private FrameLayout container;
    /**
     * The single player for this screen decodes straight to a surface; session streams are routed
     * into its stream sink by the video callback.
     */
    private final DecoderVideoPlayer player = new DecoderVideoPlayer.Builder()
            .setPolicy(new VideoPolicy(Decoder.Mode.SURFACE))
            .setRecorder(new DefaultIdrAdjuster(0))
            .build();
    /**
     * Null until the client service connects and a desktop session exists for params.sessionId;
     * pause and resume are skipped while it is null.
     */
    @Nullable
    private SessionDesktop session;
    /**
     * Kept so onDestroyView can remove the same callback instance that attachSession registered.
     */
    @Nullable
    private VideoClient.VideoCallback videoCallback;
    /** The system soft keyboard; what is typed in it goes to the remote computer through send(). */
    private final KeyboardInputController keyboard = new KeyboardInputController(this);
    /**
     * The overlay and the detector are wired up only when the debug-info preference is on;
     * otherwise they stay idle.
     */
    private final StatsOverlay stats = new StatsOverlay();
    private final BenchmarkDetector benchmark = new BenchmarkDetector();

    /**
     * Binding happens in onViewCreated and unbinding in onDestroyView; the two disconnect hooks do
     * nothing.
     */
    private final ClientServiceConnection service = new ClientServiceConnection() {
        @Override
        public void onClientServiceConnected(ClientServiceApi api) {
            // The session is looked up by id; if it is not a desktop session, or the lookup
            // returns nothing, it is only logged and the screen stays without video.
            final Session s = api.getSession(params.sessionId);
            if (s instanceof SessionDesktop) {
                attachSession((SessionDesktop) s);
            } else {
                LOG.warn("no desktop session {}", params.sessionId);
            }
        }

        @Override
        public void onClientServiceDisconnected(ClientServiceApi api) {
        }

        @Override
        public void unbindClientApi(ClientServiceApi api) {
        }
    };

    /**
     * The arguments bundle is restored by the fragment framework when the fragment is recreated,
     * so params survive a restart where constructor fields would not.
     */
    public static SessionCreator newInstance(@NonNull SessionCreatorParams params) {
        final SessionCreator fragment = new SessionCreator();
        final Bundle args = new Bundle();
        args.putSerializable(KEY_PARAMS, params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = (SessionCreatorParams) requireArguments().getSerializable(KEY_PARAMS);
        // Back on the remote screen ends the session.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                disconnect();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // The IME types into the remote screen itself.
        container = new FrameLayout(inflater.getContext()) {
            @Override
            public boolean onCheckIsTextEditor() {
                return true;
            }

            @Override
            public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
                return keyboard.createInputConnection(this, outAttrs, SessionCreator.this);
            }
        };
        keyboard.init(inflater.getContext(), 0, new KeyboardChoices());
        // Focus in touch mode is needed for requestFocus to work after a touch; only the focused
        // view receives key events and input connections.
        container.setFocusable(true);
        container.setFocusableInTouchMode(true);
        container.setOnTouchListener(this::onTouch);
        container.setOnKeyListener((v, keyCode, event) -> onKey(event));
        return container;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The player is attached and started before the service is bound, so by the time
        // attachSession routes a stream into the player's sink, the sink and the container already
        // exist.
        player.attachToHost(this);
        player.start(null);
        container.requestFocus();
        service.bindClientService(requireContext());
    }

    /**
     * Registers the video callback before opening the stream, so no pending-video notice is
     * missed; each pending stream id is routed into the player.
     */
    private void attachSession(@NonNull SessionDesktop desktop) {
        session = desktop;
        final VideoClient video = desktop.getVideoStream();
        videoCallback = new VideoClient.VideoCallback() {
            @Override
            public void onPendingVideo(int vid) {
                // The stream is fetched again by vid; a null stream is ignored, and no listener is
                // set for it.
                final VideoStreamSink stream = desktop.getVideoStream().getStream(vid);
                if (stream != null) {
                    stream.setListener(player.getStreamSink());
                }
            }

            @Override
            public void onStreamStatus(int vid, int status) {
                LOG.trace("vid:{} status:{}", vid, status);
            }
        };
        video.addCallback(videoCallback);
        video.open();
        // The remote computer's sound: its player listens before the engine is asked for the stream.
        final SessionAudioManager audio = desktop.sessionController;
        audio.onResume();
        audio.setRemoteAudioPlaying(true);
        audio.openPlayback();
        // Link statistics over the video when the debug-info setting asks for them.
        if (new AppPreferences(requireContext()).getShowDebugInfo()) {
            stats.attach(requireContext(), container);
            stats.bindSession(desktop, 0, benchmark.getInterval());
            // On each poll the provider builds a fresh BenchmarkBean and lets the session fill it
            // in; the detector reports results to the stats overlay registered as its listener.
            benchmark.setProvider(() -> {
                final BenchmarkBean bean = new BenchmarkBean();
                desktop.getBenchmark(bean);
                return bean;
            });
            benchmark.addListener(stats);
        }
    }

    /**
     * A touch is a left-button mouse event at the same place on the remote screen.
     */
    boolean onTouch(View v, MotionEvent event) {
        // Touches are dropped, and not consumed, when there is no server info or the view has not
        // been measured yet, since a zero width or height would divide by zero.
        final ServerInfoBean info = params.serverInfo;
        if (info == null || v.getWidth() == 0 || v.getHeight() == 0) {
            return false;
        }
        // The touch is scaled from view pixels to remote pixels and truncated. For example, on a
        // view 1080 wide showing a 1920-wide remote screen, a touch at x=540 gives 540*1920/1080 =
        // 960.
        final int x = (int) (event.getX() * info.width / v.getWidth());
        final int y = (int) (event.getY() * info.height / v.getHeight());
        final int action = event.getActionMasked();
        // Up and cancel send no buttons, which is a release; every other action, including move,
        // sends the left button as held, so a finger drag becomes a left-button drag.
        final int buttons = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? 0 : BUTTON_LEFT;
        service.doSendMouse(params.sessionId, new SessionMouseEvent(x, y, buttons));
        return true;
    }

    boolean onKey(KeyEvent event) {
        // Back is left unconsumed so it reaches the activity's back dispatch, where the callback
        // registered in onCreate disconnects.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        send(new KeyInputEvent.KeyInputEventBuilder(event, true).build());
        return true;
    }

    /**
     * Keys from the on-screen keys and the soft keyboard go to the remote computer.
     */
    @Override
    public void send(KeyInputEvent event) {
        // Every key path ends here: hardware keys through onKey and soft-keyboard input through
        // the keyboard controller, each converted to a packet for this session id.
        service.doSendKdb(params.sessionId, event.toPacket());
    }

    /**
     * Ends the session on the remote computer; the session screen then counts the session and closes.
     */
    public void disconnect() {
        // The stop request goes out first; the activity is notified only while this fragment is
        // still attached to it.
        service.stopSession(params.sessionId);
        if (getActivity() != null) {
            ((SessionSingleActivity) getActivity()).notifyDisconnected(null);
        }
    }

    /**
     * Any user input keeps the session screen active.
     */
    public void onUserActivity(@Nullable MotionEvent event) {
        // Focus is taken back when it has moved, so hardware keys and the soft keyboard keep
        // reaching the container.
        if (container != null && !container.hasFocus()) {
            container.requestFocus();
        }
    }

    public void onUserLeaveHint() {
        // Pause and resume are sent only once a desktop session is attached. Losing the
        // top-resumed position sends nothing; the pause comes from onUserLeaveHint.
        if (session != null) {
            service.pauseSession(params.sessionId);
        }
    }

    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        if (session != null && isTopResumedActivity) {
            service.resumeSession(params.sessionId);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The order matters: benchmark polling stops first, then the video callback is removed so
        // no stream is routed into the player while or after it closes, and only then is the
        // service unbound.
        benchmark.stop();
        if (session != null && videoCallback != null) {
            session.getVideoStream().removeCallback(videoCallback);
            videoCallback = null;
        }
        try {
            player.close();
        } catch (java.io.IOException e) {
            LOG.warn("close player:", e);
        }
        service.unbindClientService(requireContext());
    }

    // VideoHost: the player's view fills the fragment.
    @Override
    public void addView(VideoSurface view) {
        // Index 0 puts the video beneath any child added later, such as the stats overlay.
        container.addView(player.getView(), 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void removeView(VideoSurface view) {
        container.removeView(player.getView());
    }

    /** The soft keyboard's choices for this screen: basic mode, options off. */
    private static class KeyboardChoices implements KeyboardSettings {
        private int mode;
        private boolean option;
        private boolean switchOn;

        @Override
        public int getMode() {
            return mode;
        }

        @Override
        public void setMode(int mode) {
            this.mode = mode;
        }

        @Override
        public boolean isOptionChecked() {
            return option;
        }

        @Override
        public void setOptionChecked(boolean checked) {
            option = checked;
        }

        @Override
        public boolean isSwitchChecked() {
            return switchOn;
        }

        @Override
        public void setSwitchChecked(boolean checked) {
            switchOn = checked;
        }
    }

    /**
     * The session to show and how its window was opened.
     */
    public static class SessionCreatorParams implements Serializable {
        /**
         * The id used for every service call: lookup, mouse, keys, pause, resume and stop.
         */
        public final long sessionId;
        public final ServerBean serverBean;
        /**
         * onTouch scales touches by this screen size and ignores every touch while it is null.
         */
        public final ServerInfoBean serverInfo;
        public final SessionConfig sessionConfig;
        public final SessionState sessionState;
        public final boolean multiSession;
        /**
         * This is null when the builder never set it.
         */
        @Nullable
        public final Integer displayId;
        public final boolean mainWindow;

        private SessionCreatorParams(SessionCreatorParamsBuilder b) {
            sessionId = b.sessionId;
            serverBean = b.serverBean;
            serverInfo = b.serverInfo;
            sessionConfig = b.sessionConfig;
            sessionState = b.sessionState;
            multiSession = b.multiSession;
            displayId = b.displayId;
            mainWindow = b.mainWindow;
        }

        /**
         * A fluent builder: fields left unset stay 0, false or null in the built params.
         */
        public static class SessionCreatorParamsBuilder {
            private long sessionId;
            private ServerBean serverBean;
            private ServerInfoBean serverInfo;
            private SessionConfig sessionConfig;
            private SessionState sessionState;
            private boolean multiSession;
            private Integer displayId;
            private boolean mainWindow;

            public SessionCreatorParamsBuilder setSessionId(long sessionId) {
                this.sessionId = sessionId;
                return this;
            }

            public SessionCreatorParamsBuilder setServerBean(ServerBean serverBean) {
                this.serverBean = serverBean;
                return this;
            }

            public SessionCreatorParamsBuilder setServerInfo(ServerInfoBean serverInfo) {
                this.serverInfo = serverInfo;
                return this;
            }

            public SessionCreatorParamsBuilder setSessionConfig(SessionConfig sessionConfig) {
                this.sessionConfig = sessionConfig;
                return this;
            }

            public SessionCreatorParamsBuilder setSessionState(SessionState sessionState) {
                this.sessionState = sessionState;
                return this;
            }

            public SessionCreatorParamsBuilder setMultiSession(boolean multiSession) {
                this.multiSession = multiSession;
                return this;
            }

            public SessionCreatorParamsBuilder setDisplayId(Integer displayId) {
                this.displayId = displayId;
                return this;
            }

            public SessionCreatorParamsBuilder setMainWindow(boolean mainWindow) {
                this.mainWindow = mainWindow;
                return this;
            }

            public SessionCreatorParams build() {
                return new SessionCreatorParams(this);
            }
        }
    }
}
