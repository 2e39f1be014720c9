/*
 * Runs one session's audio: a playback client that feeds a music-stream player, a redirect
 * microphone input, and a voice call with its own voice-stream player and microphone input.
 * Players and inputs are built on first request and kept in fields; onStop closes them and release
 * tears down the voice side. onResume and onPause start or stop the voice player on legacy
 * servers, and the remote audio player on other servers. A voice call is created by getStats and
 * kept in a static set that every instance shares, so isMuted can tell when another session holds
 * the microphone. Focus-change reasons go to registered listeners, or are held until the next
 * listener is added.
 */
package com.galsario.remote.session.builder;

import android.media.AudioManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.JNILib2;
import com.galsario.remote.audio.AudioClient;
import com.galsario.remote.audio.AudioClientDecoderSwitcher;
import com.galsario.remote.audio.AudioClientImpl;
import com.galsario.remote.audio.AudioClientParams;
import com.galsario.remote.audio.AudioFocusController;
import com.galsario.remote.audio.AudioPlayerSink;
import com.galsario.remote.audio.AudioSettings;
import com.galsario.remote.audio.AudioSource;
import com.galsario.remote.audio.MicRedirect;
import com.galsario.remote.audio.PcmPlayer;
import com.galsario.remote.audio.PcmPlayerFactory;
import com.galsario.remote.audio.PlayerClientFactory;
import com.galsario.remote.audio.VoiceAudioClientDelegate;
import com.galsario.remote.audio.VoiceAudioPlayerSink;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.service.SessionEventListener;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import voicecall.VoiceCall;
import voicecall.VoiceCallImpl;
import voicecall.VoiceState;

/**
 * Also serves as the voice call's callback: getStats registers this instance, so failures of the
 * call arrive in onError.
 */
public class SessionAudioManager implements AudioVoiceControl, VoiceCallImpl.VoiceCallCallback {

    private final Logger logger = LoggerFactory.getLogger("ST-Audio");

    private VoiceAudioPlayerSink voiceAudioPlayer;
    private AudioPlayerSink remoteAudioPlayer;

    public final AudioClient playbackClient;
    public final AudioClient redirectClient;
    public final AudioClient voiceClient;

    /**
     * Shared by the remote player and the voice player, so setAudioCodecEnabled switches it for
     * both at once.
     */
    private final PcmPlayerFactory audioCodec;

    private final PlayerClientFactory playerClientFactory;

    private final JNILib2 jniLib;
    private final long sessionId;
    private final AudioClientParams playerFactory;

    /**
     * Set by onResume and cleared by onPause and onStop; setRemoteAudioPlaying reads it to decide
     * whether a newly built remote player starts at once.
     */
    private boolean resumed;
    /**
     * When true, onPause leaves the remote audio player running.
     */
    private boolean backgrounded;

    /**
     * Built on first request by getAudioStream and returned for both stream ids 1 and 3.
     */
    private PcmPlayer voiceInput;
    private PcmPlayer redirectInput;

    private final AudioFocusController.AudioFocusRequestFactory audioListenerFactory;

    /**
     * Fixed at construction; when false, setRemoteAudioPlaying never builds the remote player.
     */
    private final boolean remoteAudioAllowed;
    /**
     * Read every time the remote player asks for its focus mode, so a change applies to later
     * focus requests without rebuilding the player.
     */
    private boolean remoteAudioEnabled;

    public VoiceCall voiceCall;
    private SessionEventListener sessionHost;

    /**
     * Returned by getState. The mute setters update it only while the matching player exists, and
     * the remote player's focus-loss callback sets its focus state.
     */
    private final AudioVoiceControl.AudioVoiceState audioState = new AudioVoiceControl.AudioVoiceState();

    /**
     * Created by the first addFocusListener and guarded by this object's monitor.
     */
    private Set<AudioVoiceControl.AudioFocusListener> listeners;

    /**
     * Reason from the latest notification that found no listener. Only the newest such reason is
     * kept; it goes to the next newly added listener and is then cleared.
     */
    private Integer pendingResult;

    /** Microphone processing for the inputs built from now on (echo cancel, noise, gain). */
    private boolean echoCancellation = true;
    private boolean noiseSuppression = true;
    private boolean autoGainControl = true;

    /**
     * One set for the whole process. It holds calls started by getStats until onError or release
     * removes them, and isMuted scans it for calls from other sessions.
     */
    private static final Set<VoiceCall> activeVoiceCalls = new HashSet<>();

    private final ServerBean server;

    /**
     * Drops every entry without releasing any call, and so affects all sessions at once.
     */
    public static void clearActiveVoiceCalls() {
        activeVoiceCalls.clear();
    }

    /**
     * Builds the three audio clients at once, each bound to this session, with indexes 0 for
     * playback, 1 for redirect and 2 for voice. Players and inputs are left for later calls.
     */
    public SessionAudioManager(final JNILib2 jniLib,
                               final long sessionId,
                               final AudioFocusController.AudioFocusRequestFactory audioListenerFactory,
                               final boolean remoteAudioAllowed,
                               final ServerBean server,
                               final SessionState state,
                               @Nullable final AudioClientParams playerFactory) {
        this.jniLib = jniLib;
        this.sessionId = sessionId;
        this.playerFactory = playerFactory;

        // The decoder switcher receives playerFactory, which may be null. setRemoteAudioPlaying
        // casts this client to AudioSource, so the wrapper must implement that type.
        this.playbackClient = new AudioClientDecoderSwitcher(
                new AudioClientImpl(jniLib, null, sessionId, 0, true),
                playerFactory);

        this.redirectClient = new AudioClientImpl(jniLib, null, sessionId, 1, false);

        // Wrapped in a delegate; getVoicePlayer casts this client to AudioSource in the same way.
        this.voiceClient = new VoiceAudioClientDelegate(new AudioClientImpl(jniLib, null, sessionId, 2, true), null);

        this.audioCodec = new PcmPlayerFactory();
        this.playerClientFactory = new PlayerClientFactory(sessionId, jniLib);

        this.audioListenerFactory = audioListenerFactory;

        this.remoteAudioAllowed = remoteAudioAllowed;
        this.server = server;
    }

    /**
     * Returns true only if at least one listener was called. When it returns false, the reason is
     * kept in pendingResult. The copy is taken under the lock and the callbacks run outside
     * it, so a listener can add or remove listeners while it is being notified.
     */
    private boolean notifyListeners(final int reason) {
        Object[] array;
        synchronized (this) {
            if (listeners == null || listeners.isEmpty()) {
                pendingResult = reason;
                return false;
            }
            array = listeners.toArray();
        }
        for (Object o : array) {
            ((AudioVoiceControl.AudioFocusListener) o).onFocusChanged(reason);
        }
        // The empty case has already returned, so this is true whenever the loop ran.
        return array.length != 0;
    }

    public void onResume() {
        logger.debug("SessionAudioManagerImpl onResume +");
        resumed = true;
        // On legacy servers this builds the voice player if needed and opens the voice client,
        // even when no call is active. Other servers only restart an existing remote player.
        if (server.isLegacyServerType()) {
            getVoicePlayer().start();
            voiceClient.open();
        } else {
            final AudioPlayerSink player = remoteAudioPlayer;
            if (player != null) {
                player.start();
            }
        }
        logger.debug("SessionAudioManagerImpl onResume -");
    }

    public void setRemoteAudioPlaying(boolean isPlaying) {
        // When isPlaying is true but remote audio is not allowed, neither branch runs and nothing
        // happens. False only logs.
        if (isPlaying && remoteAudioAllowed) {
            if (remoteAudioPlayer == null) {
                // Built only once. Its focus config returns a new music-stream, full-gain
                // FocusMode on each call.
                remoteAudioPlayer = new AudioPlayerSink((AudioSource) this.playbackClient, audioListenerFactory, audioCodec, 1, new AudioSettings.FocusMode.FocusConfig() {
                    @Override
                    public AudioSettings.FocusMode getFocusMode() {
                        return new AudioSettings.FocusMode(AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN, remoteAudioEnabled);
                    }
                });
                // Focus changes of the remote player are copied into audioState.
                remoteAudioPlayer.setPauseListener(this::onRemoteFocusLoss);
                // If the session is not resumed yet, the next onResume starts it.
                if (resumed) {
                    remoteAudioPlayer.start();
                }
            }
        }
        else if (!isPlaying) {
            logger.debug("SRS does not send audio to remote!");
        }
    }

    public void openPlayback() {
        this.playbackClient.open();
    }

    /**
     * Closes playback and both inputs and stops the remote player. It then calls release, which
     * stops the voice player and releases the voice call.
     */
    public void onStop() {
        logger.debug("SessionAudioManagerImpl onStop +");
        resumed = false;
        this.playbackClient.close();
        if (this.redirectInput != null) {
            this.redirectInput.close();
        }
        if (this.voiceInput != null) {
            this.voiceInput.close();
        }
        if (this.remoteAudioPlayer != null) {
            this.remoteAudioPlayer.stop();
        }
        release();
        logger.debug("SessionAudioManagerImpl onStop -");
    }

    @Override
    public boolean handleCommand(@NonNull SessionCmdBean sessionCmd) {
        // Without an active voice call the command is reported as not handled.
        if (this.voiceCall != null) {
            return this.voiceCall.handleCommand(sessionCmd);
        }
        return false;
    }

    @Override
    public PcmPlayer getAudioStream(int streamId) {
        // Ids 1 and 3 share one voice input, id 2 has its own redirect input, and any other id
        // gives null. Each input takes the echo, noise and gain flags in force when it is first
        // built; later flag changes don't reach it. For example, getAudioStream(3) after
        // getAudioStream(1) returns the same object.
        if (streamId != 1) {
            if (streamId == 2) {
                if (this.redirectInput == null) {
                    this.redirectInput = playerClientFactory.forStream(2)
                            .setEchoCancellation(echoCancellation)
                            .setNoiseSuppression(noiseSuppression)
                            .setAutoGainControl(autoGainControl)
                            .build();
                }
                // The cast requires the factory's product for stream 2 to be a MicRedirect.Input.
                return (MicRedirect.Input) this.redirectInput;
            }
            if (streamId != 3) {
                return null;
            }
        }
        if (this.voiceInput == null) {
            this.voiceInput = playerClientFactory.forStream(streamId)
                    .setEchoCancellation(echoCancellation)
                    .setNoiseSuppression(noiseSuppression)
                    .setAutoGainControl(autoGainControl)
                    .build();
        }
        return this.voiceInput;
    }

    @Override
    public void setTimestamp(long ts) {
        // Zero only logs a warning; the value is still passed on to the player.
        if (ts == 0) {
            this.logger.warn("bad pts:{} ms", ts);
        }
        AudioPlayerSink remoteAudioPlayer = this.remoteAudioPlayer;
        if (remoteAudioPlayer != null) {
            remoteAudioPlayer.onSeek(ts);
        }
    }

    private void onRemoteFocusLoss(boolean focusLoss) {
        this.logger.trace("AudioPlayer, [RemoteAudio Player] focus loss:{}", Boolean.valueOf(focusLoss));
        // True maps to focus state 2, false to 1.
        this.audioState.setAudioFocusState(focusLoss ? 2 : 1);
    }

    /**
     * Stops and drops the voice player, closes the voice client and removes the call from the
     * shared set without calling release on the call. The reason then goes to focus listeners, or
     * is stored if none are registered.
     */
    @Override
    public void onError(int reason) {
        this.logger.error("reason:{}", reason);
        VoiceAudioPlayerSink voiceAudioPlayer = this.voiceAudioPlayer;
        if (voiceAudioPlayer != null) {
            voiceAudioPlayer.stop();
            this.voiceAudioPlayer = null;
        }
        this.voiceClient.close();
        VoiceCall call = this.voiceCall;
        if (call != null) {
            activeVoiceCalls.remove(call);
            this.voiceCall = null;
        }
        notifyListeners(reason);
    }

    @Override
    public void setVoiceMute(boolean mute) {
        this.logger.trace("muteVoice:{}", mute);
        VoiceAudioPlayerSink voiceAudioPlayer = this.voiceAudioPlayer;
        // While no voice player exists this does nothing, and the state is not updated either.
        if (voiceAudioPlayer != null) {
            voiceAudioPlayer.setMuted(mute);
            this.audioState.setVoiceMute(mute);
            if (this.voiceCall != null) {
                ((VoiceCallImpl) this.voiceCall).setVoiceMuted(mute);
            }
        }
    }

    @Override
    public VoiceState getFocusInfo() {
        VoiceCall call = this.voiceCall;
        if (call != null) {
            return call.getContext();
        }
        return null;
    }

    @Override
    public void setAudioMute(boolean isMuted) {
        this.logger.trace("muteAudio:{}", isMuted);
        // The mute is recorded only if the remote player exists; a mute set before the player is
        // built is not remembered.
        if (this.remoteAudioPlayer != null) {
            this.audioState.setAudioMute(isMuted);
            this.remoteAudioPlayer.setMuted(isMuted);
        }
    }

    @Override
    public AudioVoiceControl.AudioVoiceState getState() {
        return this.audioState;
    }

    @Override
    public synchronized void addFocusListener(AudioVoiceControl.AudioFocusListener listener) {
        // Null and duplicate listeners are ignored. Only the first listener added after a missed
        // notification gets the pending reason, and it is called at once while the lock is held.
        if (listener != null) {
            if (this.listeners == null) {
                this.listeners = new HashSet();
            }
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
                Integer num = this.pendingResult;
                if (num != null) {
                    listener.onFocusChanged(num);
                    this.pendingResult = null;
                }
            }
        }
    }

    @Override
    public void setAudioCodecEnabled(boolean enabled) {
        this.logger.trace("");
        this.audioCodec.setEnabled(enabled);
    }

    @Override
    public void setServiceCallback(SessionEventListener sessionEventListener) {
        this.logger.trace("");
        this.sessionHost = sessionEventListener;
    }

    @Override
    public void setMicMuted(boolean muted) {
        // Applies only to the inputs that exist now; inputs built later are not affected by this
        // call.
        if (this.voiceInput != null) {
            this.logger.trace("mute voice {}", muted);
            this.voiceInput.setMuted(muted);
            if (this.voiceCall != null) {
                ((VoiceCallImpl) this.voiceCall).setMuted(muted);
            }
        }
        if (this.redirectInput != null) {
            this.logger.trace("mute redirect mic {}", muted);
            this.redirectInput.setMuted(muted);
        }
    }

    @Override
    public synchronized void removeFocusListener(AudioVoiceControl.AudioFocusListener listener) {
        if (listener != null && this.listeners != null) {
            this.listeners.remove(listener);
        }
    }

    @Override
    public boolean isMuted() {
        // Reports muted when any active call in any session has a different session id; this
        // session's own calls don't count. For example, with calls for sessions 5 and 7 active,
        // session 5 gets true because of 7. Each entry is cast to VoiceCallImpl.
        for (VoiceCall call : activeVoiceCalls) {
            if (((VoiceCallImpl) call).sessionId != this.sessionId) {
                logger.warn("Voice Call's microphone resource had occupied by another session, please try again later.");
                return true;
            }
        }
        return false;
    }

    @Override
    public void release() {
        this.logger.trace("");
        VoiceAudioPlayerSink voiceAudioPlayer = this.voiceAudioPlayer;
        if (voiceAudioPlayer != null) {
            voiceAudioPlayer.stop();
            this.voiceAudioPlayer = null;
        }
        this.voiceClient.close();
        VoiceCall call = this.voiceCall;
        if (call != null) {
            call.release();
            activeVoiceCalls.remove(this.voiceCall);
        }
        this.voiceCall = null;
    }

    /** A null setting keeps the current choice. */
    public void setEchoCancellation(@Nullable Boolean enabled) {
        if (enabled != null) {
            this.echoCancellation = enabled;
        }
    }

    public void setNoiseSuppression(@Nullable Boolean enabled) {
        if (enabled != null) {
            this.noiseSuppression = enabled;
        }
    }

    public void setAutoGainControl(@Nullable Boolean enabled) {
        if (enabled != null) {
            this.autoGainControl = enabled;
        }
    }

    @Override
    public void setBackgrounded(boolean flag) {
        this.logger.trace("");
        this.backgrounded = flag;
    }

    @Override
    public void setRemoteAudioEnabled(boolean enabled) {
        this.logger.trace("");
        this.remoteAudioEnabled = enabled;
    }

    @Override
    public boolean isReady() {
        this.logger.trace("{}", this.voiceCall != null);
        return this.voiceCall != null;
    }

    @Override
    public VoiceCall getStats() {
        this.logger.trace("");
        VoiceCall voiceCall = this.voiceCall;
        if (voiceCall != null) {
            this.logger.warn("voice call has start!");
            return voiceCall;
        }
        this.voiceCall = new VoiceCallImpl(this.sessionId, this.jniLib, this.server, this.playerCallbacks);
        activeVoiceCalls.add(this.voiceCall);
        ((VoiceCallImpl) this.voiceCall).setCallback(this);
        this.voiceCall.start();
        getVoicePlayer().start();
        this.voiceClient.open();
        return this.voiceCall;
    }

    /**
     * Built once, on the voice-call stream with transient gain and its flag fixed at false. Focus
     * loss is passed on to the active call, if there is one.
     */
    public VoiceAudioPlayerSink getVoicePlayer() {
        if (this.voiceAudioPlayer == null) {
            this.voiceAudioPlayer = new VoiceAudioPlayerSink((AudioSource) this.voiceClient, audioListenerFactory, audioCodec, 2, new AudioSettings.FocusMode.FocusConfig() {
                @Override // com.galsario.remote.audio.AudioSettings.FocusMode.FocusConfig
                public AudioSettings.FocusMode getFocusMode() {
                    return new AudioSettings.FocusMode(AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, false);
                }
            });
            this.voiceAudioPlayer.setFocusLossListener(f -> {
                this.logger.trace("AudioPlayer, [VoiceCall Player] focus loss:{}", f);
                if (this.voiceCall != null) {
                    ((VoiceCallImpl) this.voiceCall).setFocusLoss(f);
                }
            });
        }
        return this.voiceAudioPlayer;
    }

    /**
     * The anonymous class reads the outer fields only when its methods are called, so a
     * sessionHost set later by setServiceCallback is still seen.
     */
    private final VoiceCallImpl.Dependencies playerCallbacks = new VoiceCallImpl.Dependencies() {
        @Override
        public PcmPlayer getPcmPlayer() {
            return SessionAudioManager.this.getAudioStream(3);
        }

        @Override
        public VoiceAudioPlayerSink getVoicePlayer() {
            return SessionAudioManager.this.getVoicePlayer();
        }

        @Override
        public SessionEventListener getServiceCallback() {
            return SessionAudioManager.this.sessionHost;
        }
    };

    /**
     * On legacy servers it stops the voice player and client, but only if the player was built.
     * Otherwise the remote player is stopped unless the app is backgrounded.
     */
    public void onPause() {
        logger.debug("SessionAudioManagerImpl onPause +");
        resumed = false;
        final VoiceAudioPlayerSink voicePlayer = this.voiceAudioPlayer;
        if (server.isLegacyServerType() && voicePlayer != null) {
            voicePlayer.stop();
            voiceClient.close();
        } else {
            final AudioPlayerSink player = remoteAudioPlayer;
            if (player != null) {
                if (!backgrounded) {
                    player.stop();
                }
            }
        }
        logger.debug("SessionAudioManagerImpl onPause -");
    }
}
