/*
 * Requests system audio focus for the stream described by the injected focus config and switches
 * the device audio mode to in-communication while focus is held. Callers set the focus listener,
 * then pair acquire with release. Both of those methods are synchronized and share the
 * focusRequested flag, so repeated acquires do nothing until release runs. The mode in effect
 * before acquire is kept in savedMode and restored by release.
 */
package com.galsario.remote.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import androidx.annotation.Nullable;

import com.galsario.remote.audio.AudioFocusController;
import com.galsario.remote.audio.AudioFocusUtils;
import com.galsario.remote.audio.AudioSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioFocusControl implements AudioFocusController {
    private static final Logger logger = LoggerFactory.getLogger("ST-Audio");

    private final String                                  tag;
    private final AudioManager                            audioManager;
    private final AudioSettings.FocusMode.FocusConfig     streamConfig;
    private       AudioManager.OnAudioFocusChangeListener focusListener;
    /**
     * Stays MODE_INVALID until acquire first runs its request path.
     */
    private       int                                     savedMode        = AudioManager.MODE_INVALID;
    private       boolean                                 focusRequested   = false;

    public AudioFocusControl(Context context, AudioSettings.FocusMode.FocusConfig config, @Nullable String tag) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        streamConfig = config;
        this.tag = tag==null ? "" : tag;
    }

    @Override
    public final void setFocusListener(AudioManager.OnAudioFocusChangeListener listener) {
        focusListener = listener;
    }

    @Override
    public synchronized int acquire() {
        // Stays 0 when the request is skipped because focus is already requested or no listener is
        // set.
        int focusRes = 0;
        if (!focusRequested && focusListener != null) {
            focusRequested = true;
            // use AudioFocus
            final AudioSettings.FocusMode focusMode = streamConfig.getFocusMode();
            logger.trace("AudioFocusControl, [{}] try to request audio focus", tag);

            // From API 26 the builder-based request is used; older releases call the stream-type
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // use AudioFocusRequest
                AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(focusMode.focusHint)
                        .setOnAudioFocusChangeListener(focusListener)
                        .setAudioAttributes(
                 new AudioAttributes.Builder()
                                .setLegacyStreamType(focusMode.streamType)
                                .build())
                        .setAcceptsDelayedFocusGain(true)
                        .build();

                // Since delayed gain is accepted, the result may report a delayed grant, with the
                // listener told later when focus arrives.
                focusRes = audioManager.requestAudioFocus(focusRequest);
                logger.trace("AudioFocusControl, [{}] require focus result:[{}]", tag, AudioFocusUtils.describeResult(focusRes));
            } else {
                focusRes = audioManager.requestAudioFocus(
                        focusListener,
                        focusMode.streamType,
                        focusMode.focusHint);
                logger.trace("AudioFocusControl, [{}] require focus result:[{}]", tag, AudioFocusUtils.describeResult(focusRes));
            }
            // The mode is saved and changed whatever focusRes says, so release restores it even
            // after a refused request.
            savedMode = audioManager.getMode();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        return focusRes;
    }

    @SuppressLint("WrongConstant")
    @Override
    public synchronized void release() {
        logger.trace("");
        // If the listener was cleared after acquire, this guard skips both the abandon and the
        // mode restore.
        if (focusRequested && focusListener != null) {
            focusRequested = false;

            logger.info("AudioFocusControl, [{}] abandon audio focus, and reset mode to {}", tag, savedMode);

            audioManager.abandonAudioFocus(focusListener);
            audioManager.setMode(savedMode);
        }
    }
}
