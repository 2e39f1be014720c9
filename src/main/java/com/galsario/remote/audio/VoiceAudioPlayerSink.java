/*
 * Passes every constructor argument unchanged to AudioPlayerSink and only adds a way to attach a
 * focus listener.
 */
package com.galsario.remote.audio;

/**
 * The voice-call player: an AudioPlayerSink that reports audio-focus loss to the call.
 */
public class VoiceAudioPlayerSink extends AudioPlayerSink {
    public interface FocusLossListener {
        void onFocusLoss(boolean lost);
    }

    public VoiceAudioPlayerSink(AudioSource source,
                                AudioFocusController.AudioFocusRequestFactory focusRequestFactory,
                                PcmPlayerFactory playerFactory,
                                @AudioSettings.StreamTypeDef int streamType,
                                AudioSettings.FocusMode.FocusConfig focusMode) {
        super(source, focusRequestFactory, playerFactory, streamType, focusMode);
    }

    public void setFocusLossListener(FocusLossListener listener) {
        // The listener is stored as the base class's pause listener, so the boolean reported on
        // pause reaches onFocusLoss as lost.
        setPauseListener(listener::onFocusLoss);
    }
}
