/*
 * Declares the contract for controlling a session's audio and voice channels: mute, focus, codec,
 * microphone, background and remote-audio switches, and command handling. It also holds the shared
 * focus constants. AudioVoiceState keeps the audio and voice focus and mute values. As a
 * java.util.Observable, it notifies its observers whenever a setter actually changes one of them.
 * FocusStates turns a focus value into the label used by AudioVoiceState.toString.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.audio.PcmPlayer;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.service.SessionEventListener;

import java.util.Observable;

import voicecall.VoiceCall;
import voicecall.VoiceState;

public interface AudioVoiceControl {
    void setAudioMute(boolean mute);

    void setVoiceMute(boolean mute);

    void setTimestamp(long mute);

    void release();

    boolean isReady();

    boolean isMuted();

    PcmPlayer getAudioStream(int audio);

    VoiceState getFocusInfo();

    VoiceCall getStats();

    void setAudioCodecEnabled(boolean enabled);

    void setMicMuted(boolean muted);

    void setServiceCallback(SessionEventListener serviceCallback);

    void setBackgrounded(boolean backgrounded);

    void setRemoteAudioEnabled(boolean enabled);

    void addFocusListener(AudioFocusListener listener);

    void removeFocusListener(AudioFocusListener listener);

    boolean handleCommand(@NonNull SessionCmdBean cmdBean);

    AudioVoiceState getState();

    /**
     * Focus values stored in AudioVoiceState and carried by AudioFocusListener.onFocusChanged.
     * FocusStates.describe maps them to labels.
     */
    int FOCUS_NONE = 0x0;
    int FOCUS_GAIN = 0x1;
    int FOCUS_LOSS = 0x2;

    @interface FocusStateAnnotation {
    }

    final class FocusStates {
        private FocusStates() {
        }

        /**
         * Maps 1 to "GAIN" and 2 to "LOSS". Every other int, including FOCUS_NONE and an
         * out-of-range value such as 7, falls through to "NONE".
         */
        public static String describe(@FocusStateAnnotation int state) {
            switch (state) {
                case FOCUS_GAIN:
                    return "GAIN";
                case FOCUS_LOSS:
                    return "LOSS";
                default:
                    return "NONE";
            }
        }
    }

    interface AudioFocusListener {
        void onFocusChanged(int focusState);
    }

    /**
     * Starts with both focus states at FOCUS_NONE and both mutes false. Observers receive a null
     * argument, because each setter calls the no-argument notifyObservers.
     */
    class AudioVoiceState extends Observable {
        @FocusStateAnnotation
        private int audioFocusState = FOCUS_NONE;
        private boolean audioMute;

        @FocusStateAnnotation
        private int voiceFocusState = FOCUS_NONE;
        private boolean voiceMute;

        public int getAudioFocusState() {
            return audioFocusState;
        }

        public int getVoiceFocusState() {
            return voiceFocusState;
        }

        public boolean isAudioMute() {
            return audioMute;
        }

        public boolean isVoiceMute() {
            return voiceMute;
        }

        /**
         * Writing the value already held is a no-op, so observers hear only real changes.
         * setChanged must come before notifyObservers, or Observable skips the notification. The
         * other three setters follow the same pattern.
         */
        public void setAudioFocusState(int audioFocusState) {
            if (this.audioFocusState != audioFocusState) {
                this.audioFocusState = audioFocusState;
                setChanged();
                notifyObservers();
            }
        }

        public void setAudioMute(boolean audioMute) {
            if (this.audioMute != audioMute) {
                this.audioMute = audioMute;
                setChanged();
                notifyObservers();
            }
        }

        public void setVoiceFocusState(int voiceFocusState) {
            if (this.voiceFocusState != voiceFocusState) {
                this.voiceFocusState = voiceFocusState;
                setChanged();
                notifyObservers();
            }
        }

        public void setVoiceMute(boolean voiceMute) {
            if (this.voiceMute != voiceMute) {
                this.voiceMute = voiceMute;
                setChanged();
                notifyObservers();
            }
        }

        @Override
        public String toString() {
            return "State{" +
                    "isAudioMute=" + audioMute +
                    ", audioFocusState=" + FocusStates.describe(audioFocusState) +
                    ", isVoiceMute=" + voiceMute +
                    ", voiceFocusState=" + FocusStates.describe(voiceFocusState) +
                    '}';
        }
    }
}
