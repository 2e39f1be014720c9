package voicecall;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.JNILib2;
import com.galsario.remote.audio.PcmPlayer;
import com.galsario.remote.audio.VoiceAudioPlayerSink;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.service.SessionEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The voice call of one session: the microphone input (stream 3) goes out through the engine, the
 * remote voice plays through the voice player. The remote side's voice commands (category
 * CATEGORY_VOICE) accept, hold or end the call.
 */
public class VoiceCallImpl implements VoiceCall {
    public static final short CATEGORY_VOICE = 2;
    public static final int CMD_ACCEPTED = 1;
    public static final int CMD_HOLD = 2;
    public static final int CMD_ENDED = 3;

    /** Reports a call that could not go on (reason as the focus listeners get it). */
    public interface VoiceCallCallback {
        void onError(int reason);
    }

    /** What the call takes from its session: the mic input, the voice player and the service. */
    public interface Dependencies {
        @Nullable
        PcmPlayer getPcmPlayer();

        VoiceAudioPlayerSink getVoicePlayer();

        @Nullable
        SessionEventListener getServiceCallback();
    }

    private final Logger logger = LoggerFactory.getLogger("ST-Voice");
    public final long sessionId;
    private final ServerBean server;
    private final Dependencies dependencies;
    private final VoiceState state = new VoiceState();
    @Nullable
    private VoiceCallCallback callback;
    private boolean muted;

    public VoiceCallImpl(long sessionId, JNILib2 jniLib, ServerBean server, @NonNull Dependencies dependencies) {
        this.sessionId = sessionId;
        this.server = server;
        this.dependencies = dependencies;
    }

    public void setCallback(@Nullable VoiceCallCallback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        logger.trace("sessionId:{}", sessionId);
        state.setStatus(VoiceState.STATUS_CONNECTING);
        final PcmPlayer input = dependencies.getPcmPlayer();
        if (input == null) {
            logger.warn("no voice input for session {}", sessionId);
            state.setStatus(VoiceState.STATUS_ENDED);
            if (callback != null) {
                callback.onError(VoiceState.STATUS_ENDED);
            }
            return;
        }
        input.setMuted(muted);
        final SessionEventListener service = dependencies.getServiceCallback();
        if (service != null) {
            service.onVoiceCallStarted(sessionId, server != null ? server.getMacUid() : null, "voice");
            service.onSessionToggled(sessionId, !muted);
        }
    }

    @Override
    public void release() {
        logger.trace("sessionId:{}", sessionId);
        final PcmPlayer input = dependencies.getPcmPlayer();
        if (input != null) {
            input.close();
        }
        state.setStatus(VoiceState.STATUS_ENDED);
        final SessionEventListener service = dependencies.getServiceCallback();
        if (service != null) {
            service.onVoiceCallEnded(sessionId);
        }
    }

    @Override
    public boolean handleCommand(@NonNull SessionCmdBean cmd) {
        if (cmd.category != CATEGORY_VOICE) {
            return false;
        }
        switch (cmd.command) {
            case CMD_ACCEPTED:
                state.setStatus(VoiceState.STATUS_ACTIVE);
                break;
            case CMD_HOLD:
                state.setAlternateButtonState(cmd.value != 0 ? 1 : 0);
                break;
            case CMD_ENDED:
                state.setStatus(VoiceState.STATUS_ENDED);
                if (callback != null) {
                    callback.onError(VoiceState.STATUS_ENDED);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /** Mutes the microphone side of the call. */
    public void setMuted(boolean muted) {
        this.muted = muted;
        final PcmPlayer input = dependencies.getPcmPlayer();
        if (input != null) {
            input.setMuted(muted);
        }
        final SessionEventListener service = dependencies.getServiceCallback();
        if (service != null) {
            service.onSessionToggled(sessionId, !muted);
        }
    }

    /** Mutes what the call plays. */
    public void setVoiceMuted(boolean voiceMuted) {
        state.setSpeakerState(voiceMuted ? 0 : 1);
        final SessionEventListener service = dependencies.getServiceCallback();
        if (service != null) {
            service.onSessionFlagChanged(sessionId, voiceMuted);
        }
    }

    /** Another app took the audio focus: the call is shown on hold until it comes back. */
    public void setFocusLoss(boolean focusLoss) {
        state.setAlternateButtonState(focusLoss ? 1 : 0);
    }

    @NonNull
    @Override
    public VoiceState getContext() {
        return state;
    }
}
