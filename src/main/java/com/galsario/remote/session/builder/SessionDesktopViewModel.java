/*
 * Holds desktop-session UI state as LiveData and forwards user requests to handlers and a stream
 * controller that are installed through setters. Request methods share one pattern. They do
 * nothing without a handler and drop a request that equals the current value or arrives while the
 * last one is LOADING. Otherwise they post a loading state and call the handler; a nonzero return
 * is posted as an idle state carrying that code. On a zero return the loading state stays until an
 * update or result method posts the reported value. Every change uses setValue, so all calls must
 * come from the main thread.
 */
package com.galsario.remote.session.builder;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.bean.AccountBeans.ErrorDetail;
import com.galsario.remote.session.AudioFeature.AudioController;
import com.galsario.remote.session.AudioFeature.AudioMuteState;
import com.galsario.remote.session.AudioFeature.AudioQualityState;
import com.galsario.remote.session.BooleanState.BooleanLoadState;
import com.galsario.remote.session.BooleanState.BooleanMapper;
import com.galsario.remote.session.BooleanState.BooleanStateValue;
import com.galsario.remote.session.LoginStateContract.LoadingStatus;
import com.galsario.remote.session.LoginStateContract.LoginState;
import com.galsario.remote.session.LoginStateContract.SelectionCallback;
import com.galsario.remote.session.ResourceLoader.IntMapper;
import com.galsario.remote.session.ResourceLoader.LoadState;
import com.galsario.remote.session.ResourceLoader.Resource;
import com.galsario.remote.session.SessionConstants2.ErrorCodeMapper;
import com.galsario.remote.session.SessionConstants2.ResourceKind;
import com.galsario.remote.session.SessionConstants2.ResourceState;
import com.galsario.remote.session.ToggleStates.BoolMapper;
import com.galsario.remote.session.ToggleStates.ToggleLoadState;
import com.galsario.remote.session.ToggleStates.ToggleState;
import com.galsario.remote.session.builder.DesktopStream.StreamController;
import com.galsario.remote.session.builder.DesktopStream.StreamStatus;
import com.galsario.remote.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionDesktopViewModel extends ViewModel {
    private final Logger                       log                    = LoggerFactory.getLogger("ST-SessionDesktopViewModel");
    private       StreamController             streamController;
    private       BooleanMapper           blankScreenHandler;
    private       AudioController              audioHandler;
    private       ErrorCodeMapper                   fpsHandler;
    private       BooleanMapper                cursorHandler;
    private       BoolMapper               lockKbdHandler;
    private       IntMapper          videoQualityHandler;
    private       SelectionCallback            sessionSwitchHandler;
    /**
     * Each request-driven state is null until the first request or report. The null case is
     * handled by building states with null previous values.
     */
    public final  MutableLiveData<BooleanStateValue> blankScreen = new MutableLiveData<>();
    public final  MutableLiveData<ToggleState> lockKbd     = new MutableLiveData<>();
    public final  MutableLiveData<ResourceState>    fps            = new MutableLiveData<>();
    public final  MutableLiveData<Resource>         videoQuality   = new MutableLiveData<>();

    public final MutableLiveData<StreamStatus.Value>    streamStatus   = new MutableLiveData<>();
    /**
     * Stays null until the stream controller's listener reports a view-only mode.
     */
    public final MutableLiveData<Integer>               viewOnlyMode   = new MutableLiveData<>(null);
    public final MutableLiveData<AudioQualityState>     audioQuality   = new MutableLiveData<>();
    /**
     * Starts as an empty list. setAudioCapabilities ignores null, so that method never makes it
     * null.
     */
    public final MutableLiveData<List<AudioFormat>>     audioCapabilities   = new MutableLiveData<>(new ArrayList<>());
    public final MutableLiveData<AudioMuteState>        audioState         = new MutableLiveData<>();
    public final MutableLiveData<Boolean>               audioEnabled   = new MutableLiveData<>(true);
    public final MutableLiveData<Exception>             error          = new MutableLiveData<>();
    public final MutableLiveData<BooleanStateValue>     cursorState  = new MutableLiveData<>();
    public final MutableLiveData<LoginState>            sessionSwitch= new MutableLiveData<>();

    /**
     * Applies a reported cursor state while keeping the stored request. Nothing is posted when the
     * new state equals the old one, so observers are not woken for repeats.
     */
    public void updateCursorShow(Boolean cursor) {
        final BooleanStateValue updated;
        final BooleanStateValue old = cursorState.getValue();
        if (old != null) {
            updated = BooleanStateValue.idle(cursor, old.request);
        } else {
            updated = BooleanStateValue.idle(cursor, null);
        }

        if (!ObjectUtils.isEqual(old, updated)) {
            cursorState.setValue(updated);
        }

    }

    /**
     * Records a failed session switch, and detail may be null. This replaces the LOADING state set
     * by switchSession, so a new switch can be requested.
     */
    public void onSessionError(@Nullable ErrorDetail.ErrorDetailBuilder detail) {
        sessionSwitch.setValue(LoginState.idleOf(false, null, detail));
    }

    /**
     * Records a mode without calling videoQualityHandler and keeps the previous request value.
     * Unlike setVideoQuality, it posts even when nothing has changed.
     */
    public void setVideoMode(int mode) {
                log.trace("mode:{}", mode);
                final Resource old = videoQuality.getValue();
                if (old == null) {
                    videoQuality.setValue(Resource.idle(null, mode));
                } else {
                    videoQuality.setValue(Resource.idle(old.request, mode));
                }
    }

    /**
     * The held state object is reset in place and is not posted again.
     */
    public void resetAudioState() {
        log.trace("");
        final AudioQualityState quality = audioQuality.getValue();
        if (quality != null) {
            quality.reset(0);
        }
    }

    public void clearError() {
        error.setValue(null);
    }

    /**
     * Nothing is posted when no controller is set. The new state is posted before requestStatus is
     * called, so observers see the request before any listener callback.
     */
    public void requestStreamStatus(int request) {
        log.trace("req:{}", request);

        if (streamController == null) {
            return;
        }

        final StreamStatus.Value old = streamStatus.getValue();
        if (old == null) {
            streamStatus.setValue(StreamStatus.Value.withStatus(request, null));
        } else {
            // A LOADING state blocks new requests until a later update replaces it.
            if (old.state == StreamStatus.Kind.LOADING) {
                log.warn("Last request still in progress, skip");
                return;
            }
            streamStatus.setValue(StreamStatus.Value.withStatus(request, old.request));
        }
        streamController.requestStatus(request);
    }

    public void stopStreaming() {
        log.trace("");
        if (streamController == null) {
            return;
        }
        streamController.stop();
    }

    /**
     * Skips a request while one is loading or when the format equals the current one. With no
     * prior state, neither check applies. The previous format is carried into the loading state,
     * so both formats stay visible.
     */
    public void setAudioQuality(@NonNull AudioFormat format, @Nullable Integer pcmRatePlayback, boolean muted) {
                log.trace("fmt:{}, option:{}", format, pcmRatePlayback);
                if (audioHandler == null)
                    return;

                final AudioQualityState old = audioQuality.getValue();
                if (old != null) {
                    if (old.isLoading()) {
                        log.warn("AudioQuality already in loading, discard the new request");
                        return;
                    }
                    if (ObjectUtils.isEqual(old.format, format)) {
                        log.trace("Skip to reset audio quality to {} multi times", format);
                        return;
                    }
                }

                if (old != null) {
                    audioQuality.setValue(AudioQualityState.loading(format, old.format, muted));
                } else {
                    audioQuality.setValue(AudioQualityState.loading(format, null, muted));
                }
        // A nonzero code is recorded together with both formats. A zero return posts nothing more
        // here, so the loading state remains.
        int ret = audioHandler.applyQuality(format, pcmRatePlayback);
        if (ret != 0) {
            if (old != null) {
                audioQuality.setValue(AudioQualityState.withResult(format, old.format, ret, muted));
            } else {
                audioQuality.setValue(AudioQualityState.withResult(format, null, ret, muted));
            }
        }
    }

    /**
     * The handler is called even when no state exists yet. State is posted only when one exists,
     * the handler returned true and applyMuted reports a change. The mutated object is posted
     * again so that LiveData notifies observers.
     */
    public void setAudioMute(boolean mute) {
        log.trace("mute:{}", mute);
        if (audioHandler == null) {
            return;
        }

        final AudioMuteState old = audioState.getValue();
        boolean ret = audioHandler.applyMute(mute);
        if (old != null && ret) {
            if (old.applyMuted(mute)) audioState.setValue(old);
        }
    }

    public SessionDesktopViewModel setAudioHandler(AudioController audioHandler) {
        this.audioHandler = audioHandler;
        return this;
    }

    /**
     * The equal-value check runs before the loading check. Example: if the mode is already true, a
     * request for true returns with a warning and the handler is never called.
     */
    public void setBlankScreen(boolean switchOn) {
        if (blankScreenHandler != null) {
            final BooleanStateValue old = blankScreen.getValue();
            if (old != null && ObjectUtils.isEqual(old.mode, switchOn)) {
                log.warn("Skip to reset blankScreen to {} multi times", switchOn);
                return;
            }
            if (old != null && old.state == BooleanLoadState.LOADING) {
                log.warn("Last request still in progress, skip");
                return;
            }
            blankScreen.setValue(BooleanStateValue.loading(switchOn, old != null ? old.mode : null));
            int ret = blankScreenHandler.map(switchOn);
            if (ret != 0) {
                // On failure, the posted state holds the earlier mode, the requested one and the
                // code. Success is confirmed later through updateBlankScreen.
                blankScreen.setValue(BooleanStateValue.idle(old != null ? old.mode : null, switchOn, ret));
            }
        }
    }

    /**
     * Follows the same pattern as setBlankScreen. The loading and failure states also carry
     * forward the last known max, featMax and the background flag.
     */
    public void setFps(int fps, boolean background) {
        if (fpsHandler != null) {
            final ResourceState old = this.fps.getValue();
            if (old != null && ObjectUtils.isEqual(old.fps, fps)) {
                log.trace("Skip to reset fps to {} multi times", fps);
                return;
            }
            if (old != null && old.state == ResourceKind.LOADING) {
                log.warn("Last request still in progress, skip");
                return;
            }
            if (old != null) {
                this.fps.setValue(ResourceState.loadingState(fps, old.fps, old.max, old.featMax, background));
            } else {
                this.fps.setValue(ResourceState.loadingState(fps, null, null, null, background));
            }
            int ret = fpsHandler.map(fps);
            if (ret != 0) {
                if (old != null) {
                    this.fps.setValue(ResourceState.idleState(fps, old.fps, old.max, old.featMax, ret, background));
                } else {
                    this.fps.setValue(ResourceState.idleState(fps, null, null, null, ret, background));
                }
            }
        }
    }

    public SessionDesktopViewModel setBlankScreenHandler(BooleanMapper blankScreenHandler) {
        this.blankScreenHandler = blankScreenHandler;
        return this;
    }

    public void setCursorHandler(BooleanMapper cursorHandler) {
        this.cursorHandler = cursorHandler;
    }

    /**
     * Follows the same request pattern as setBlankScreen, and updateLockKbd later posts the
     * confirmed state.
     */
    public void setLockKbd(boolean switchOn) {
        if (lockKbdHandler != null) {
            final ToggleState old = lockKbd.getValue();
            if (old != null && ObjectUtils.isEqual(old.mode, switchOn)) {
                log.warn("Skip to reset lockKbd to {} multi times", switchOn);
                return;
            }
            if (old != null && old.state == ToggleLoadState.LOADING) {
                log.warn("Last request still in progress, skip");
                return;
            }
            lockKbd.setValue(ToggleState.loading(switchOn, old != null ? old.mode : null));
            int ret = lockKbdHandler.map(switchOn);
            if (ret != 0) {
                lockKbd.setValue(ToggleState.idle(old != null ? old.mode : null, switchOn, ret));
            }
        }
    }

    /**
     * Follows the same request pattern, and updateCursorShow posts the state that is reported
     * back.
     */
    public void setCursorShow(boolean show) {
        if (cursorHandler != null) {
            final BooleanStateValue old = this.cursorState.getValue();
            if (old != null && ObjectUtils.isEqual(old.mode, show)) {
                log.warn("Skip showRemote cursor, remote cursor is show {}", show);
                return;
            }
            if (old != null && old.state == BooleanLoadState.LOADING) {
                log.warn("Lash request still in progress, skip");
                return;
            }
            this.cursorState.setValue(BooleanStateValue.loading(show, old != null ? old.mode : null));
            int ret = cursorHandler.map(show);
            if (ret != 0) {
                this.cursorState.setValue(BooleanStateValue.idle(old != null ? old.mode : null, show, ret));
            }
        }
    }

    /**
     * Skips a switch to the current code or one made while a switch is loading. Unlike the other
     * requests, the loading state is posted and the handler notified without any return code. A
     * failure arrives through onSessionError.
     */
    public void switchSession(int desktopIndex) {
        if (sessionSwitchHandler == null)
            return;

        final LoginState old = this.sessionSwitch.getValue();
        if (old != null && ObjectUtils.isEqual(old.code, desktopIndex)) {
            log.warn("Skip switch session, remote session id is {}", desktopIndex);
            return;
        }

        if (old != null && old.status == LoadingStatus.LOADING) {
            log.warn("Lash request still in progress, skip");
            return;
        }
        this.sessionSwitch.setValue(LoginState.loadingOf(true, desktopIndex));
        this.sessionSwitchHandler.onSelected(desktopIndex);
    }

    public SessionDesktopViewModel setFpsHandler(ErrorCodeMapper fpsHandler) {
        this.fpsHandler = fpsHandler;
        return this;
    }

    public SessionDesktopViewModel setLockKbdHandler(BoolMapper lockKbdHandler) {
        this.lockKbdHandler = lockKbdHandler;
        return this;
    }

    /**
     * Forwarded straight to the controller. viewOnlyMode changes only when the controller's
     * listener reports back.
     */
    public void setViewOnlyMode(int mode) {
        if (streamController == null) {
            return;
        }
        streamController.setViewOnlyMode(mode);
    }

    public void setAudioCapabilities(@Nullable List<AudioFormat> capabilities) {
        if (capabilities == null)
            return;
        log.trace("cap:{}", capabilities);
        audioCapabilities.setValue(capabilities);
    }

    @SuppressLint("SwitchIntDef")
    public void onCommand(int id, Object args) {
        log.info("onCommand:{}", id);
        final AudioMuteState audio = audioState.getValue();
        switch (id) {
            case 1:
                if (audio != null) {
                    if (audio.applyCommand((Boolean) args)) {
                        audioState.setValue(audio);
                    }
                }
                break;
        }
    }

    public void setStreamEnabled(boolean enable) {
        log.trace("enable:{}", enable);
        if (streamController == null) {
            return;
        }
        streamController.setEnabled(enable);
    }

    public SessionDesktopViewModel setSessionSwitchHandler(SelectionCallback sessionSwitchHandler) {
        this.sessionSwitchHandler = sessionSwitchHandler;
        return this;
    }

    /**
     * With no prior state, the format is stored with a null option and muted set to true.
     * Otherwise the previous option and muted flag carry over.
     */
    public void setAudioFormat(@NonNull AudioFormat format) {
        log.trace("fmt:{}", format);
        final AudioQualityState old = audioQuality.getValue();
        if (old == null) {
            audioQuality.setValue(AudioQualityState.withFormat(null, format, true));
            return;
        }
        audioQuality.setValue(AudioQualityState.withFormat(old.option, format, old.muted));
    }

    /**
     * Follows the same request pattern as setBlankScreen on the video quality resource. oldQuality
     * stays null when no state exists yet.
     */
    public void setVideoQuality(int quality) {
        log.trace("request quality:{}", quality);
        if (videoQualityHandler == null) {
            return;
        }
        final Resource old = videoQuality.getValue();
        if (old != null && ObjectUtils.isEqual(old.mode, quality)) {
            log.trace("Skip to reset video quality to {} multi times", quality);
            return;
        }
        if (old != null && old.state == LoadState.LOADING) {
            log.warn("Last request still in progress, skip");
            return;
        }
        Integer oldQuality = null;
        if (old != null) {
            oldQuality = old.mode;
        }
        videoQuality.setValue(Resource.loading(quality, oldQuality));
        int ret = videoQualityHandler.map(quality);
        if (ret != 0) {
            videoQuality.setValue(Resource.idle(quality, oldQuality, ret));
        }
    }

    public SessionDesktopViewModel setVideoQualityHandler(IntMapper videoQualityHandler) {
        this.videoQualityHandler = videoQualityHandler;
        return this;
    }

    /**
     * applyMuted, applyMaxLevel and applyMaxRate mutate the held object and return whether it
     * changed. Only then is the same object posted again, which notifies observers.
     */
    public void applyMuted(boolean muted) {
        log.trace("muted:{}", muted);
        final AudioMuteState audio = audioState.getValue();
        if (audio != null && audio.applyMuted(muted)) {
            audioState.setValue(audio);
        }
    }

    public void setStreamSoundEnabled(boolean enable) {
        log.trace("enable:{}", enable);
        if (streamController == null) {
            return;
        }
        streamController.setSoundEnabled(enable);
    }

    public void setMaxAudioLevel(@Nullable Integer max) {
        log.trace("max:{}", max);
        final AudioMuteState audio = audioState.getValue();
        if (audio != null && audio.applyMaxLevel(max)) {
            audioState.setValue(audio);
        }
    }

    /**
     * The controller must be non-null because the listener is attached immediately. The listener's
     * callbacks also call setValue, so the controller must invoke them on the main thread.
     */
    public SessionDesktopViewModel setStreamController(StreamController controller) {
        streamController = controller;
        streamController.setListener(new StreamController.Listener() {
            @Override
            public void onRequest(int request) {
                // Keeps the previous status and records the new request value.
                final StreamStatus.Value old = streamStatus.getValue();
                if (old == null) {
                    streamStatus.setValue(StreamStatus.Value.withRequest(null, request));
                } else {
                    streamStatus.setValue(StreamStatus.Value.withRequest(old.status, request));
                }
            }

            @Override
            public void onViewOnly(int mode) {
                log.trace("viewOnly:{}", mode);
                viewOnlyMode.setValue(mode);
            }
        });
        return this;
    }

    public void setMaxAudioRate(@Nullable Integer max) {
        log.trace("max:{}", max);
        final AudioMuteState audio = audioState.getValue();
        if (audio != null && audio.applyMaxRate(max)) {
            audioState.setValue(audio);
        }
    }

    /**
     * Posts the reported blank-screen state while keeping the stored request. A state equal to the
     * current one is not posted again.
     */
    public void updateBlankScreen(Boolean blank) {
        final BooleanStateValue updated;
        final BooleanStateValue old = blankScreen.getValue();
        if (old != null) {
            updated = BooleanStateValue.idle(blank, old.request);
        } else {
            updated = BooleanStateValue.idle(blank, null);
        }
        if (!ObjectUtils.isEqual(old, updated)) {
            blankScreen.setValue(updated);
        }
    }

    public void setError(Exception cause) {
        error.setValue(cause);
    }

    /**
     * Replaces the fps state with the reported code, max fps and featMax, keeping the stored
     * request and background flag. With no prior state, both of those are null.
     */
    public void onFpsResult(int code, Integer fps, Integer featMax) {
        log.trace("result:{}, maxFps:{}, featMax:{}", code, fps, featMax);
        final ResourceState updated;
        final ResourceState old = this.fps.getValue();
        if (old != null) {
            updated = ResourceState.backgroundState(old.request, code, fps, featMax, old.background);
        } else {
            updated = ResourceState.backgroundState(null, code, fps, featMax, null);
        }
        if (!ObjectUtils.isEqual(old, updated)) {
            this.fps.setValue(updated);
        }
    }

    /**
     * Follows the same update pattern as updateBlankScreen, applied to the keyboard lock.
     */
    public void updateLockKbd(Boolean lock) {
        final ToggleState updated;
        final ToggleState old = lockKbd.getValue();
        if (old != null) {
            updated = ToggleState.idle(lock, old.request);
        } else {
            updated = ToggleState.idle(lock, null);
        }

        if (!ObjectUtils.isEqual(old, updated)) {
            lockKbd.setValue(updated);
        }
    }
}
