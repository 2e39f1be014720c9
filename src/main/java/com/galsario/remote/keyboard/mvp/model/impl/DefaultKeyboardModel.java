/*
 * Turns soft-keyboard and IME input into KeyInputEvents for the session's InputSender. acceptChar
 * maps a character to key events through the virtual keyboard's character map, handleKeyPair
 * builds a down/up pair, and onKey forwards view events. Each of them ORs in the meta state of the
 * sticky keys that are on, then turns those keys off and notifies the KeyStateListener. init must
 * supply a sender first, because until then nothing is sent. setKeys supplies the sticky keys.
 */
package com.galsario.remote.keyboard.mvp.model.impl;

import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import com.galsario.remote.session.input.InputSender;
import com.galsario.remote.session.input.key.KeyInputEvent;

import keyboardmodel.KeyboardModel;
import keyboardsetting.KeyStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends soft-keyboard input to the session. Sticky keys of the on-screen keyboard that are on
 * (Shift, Ctrl, Alt, Meta) add their meta state to every key sent, and turn off after one use.
 */
public class DefaultKeyboardModel implements KeyboardModel {
    /**
     * Holds only sticky keys that have at least one code, because stickyMeta reads codes[0].
     */
    private final List<Keyboard.Key> stickyKeys = new ArrayList<>();
    private KeyStateListener keyStateListener;
    private InputSender sender;

    /** The mode (basic or full) only changes the input connection, not what is sent. */
    public void init(int mode, InputSender sender) {
        // Before this is called, send returns false for every event.
        this.sender = sender;
    }

    @Override
    public boolean acceptChar(char c) {
        // getEvents returns the down/up sequence that types the character, which may include Shift
        // events, or null when no key on the map produces it.
        final KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[]{c});
        if (events == null) {
            // No key produces it: sent as text.
            return send(new KeyEvent(SystemClock.uptimeMillis(), String.valueOf(c), KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        }
        boolean sent = false;
        for (KeyEvent e : events) {
            // Using |= keeps an earlier success even if a later send fails. The meta state is the
            // same for every event, because the keys are released only after the loop.
            sent |= send(withMeta(e, stickyMeta()));
        }
        // The keys are released after the whole sequence, so every event for the character carries
        // the modifier. The text-only branch above neither adds nor releases sticky meta.
        releaseStickyKeys();
        return sent;
    }

    @Override
    public boolean handleKeyPair(int keyCode, int metaState) {
        final long now = SystemClock.uptimeMillis();
        // For example, metaState 0 with sticky Ctrl on gives META_CTRL_ON on both the down and the
        // up event.
        final int meta = metaState | stickyMeta();
        // The non-short-circuit & evaluates both sends, so the up event is attempted even when the
        // down event fails. The result is true only if both were sent.
        final boolean sent = send(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, meta))
                & send(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, meta));
        releaseStickyKeys();
        return sent;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        final boolean sent = send(withMeta(event, stickyMeta()));
        // Keys are released only on the up event, so the down and up of the same key both carry
        // the modifier. Modifier keys do not release them, so Shift plus Ctrl can be stacked
        // before a letter.
        if (event.getAction() == KeyEvent.ACTION_UP && !KeyEvent.isModifierKey(keyCode)) {
            releaseStickyKeys();
        }
        return sent;
    }

    @Override
    public void setKeys(List<Keyboard.Key> keys, KeyStateListener listener) {
        // Replaces the previous set; a null list leaves no sticky keys.
        stickyKeys.clear();
        if (keys != null) {
            for (Keyboard.Key key : keys) {
                if (key.sticky && key.codes != null && key.codes.length > 0) {
                    stickyKeys.add(key);
                }
            }
        }
        keyStateListener = listener;
    }

    @Override
    public void clear() {
        // Released before clearing so the listener hears about each key that was on.
        releaseStickyKeys();
        stickyKeys.clear();
    }

    private boolean send(KeyEvent event) {
        if (sender == null) {
            return false;
        }
        sender.send(new KeyInputEvent.KeyInputEventBuilder(event, false).build());
        return true;
    }

    private static KeyEvent withMeta(KeyEvent e, int meta) {
        // When meta is 0 the same event is returned. Otherwise a copy keeps the times, repeat
        // count, device, scan code, flags and source, with its own meta state ORed with the sticky
        // meta.
        return meta == 0 ? e : new KeyEvent(e.getDownTime(), e.getEventTime(), e.getAction(), e.getKeyCode(),
                e.getRepeatCount(), e.getMetaState() | meta, e.getDeviceId(), e.getScanCode(), e.getFlags(), e.getSource());
    }

    private int stickyMeta() {
        int meta = 0;
        for (Keyboard.Key key : stickyKeys) {
            if (key.on) {
                // Only the first code counts; a sticky key whose first code is not a modifier adds
                // 0.
                meta |= metaOf(key.codes[0]);
            }
        }
        return meta;
    }

    private void releaseStickyKeys() {
        for (Keyboard.Key key : stickyKeys) {
            if (key.on) {
                // The flag is cleared before the listener is notified, so the listener sees the
                // key already off.
                key.on = false;
                if (keyStateListener != null) {
                    keyStateListener.onKeyStateChanged(key);
                }
            }
        }
    }

    /**
     * Left and right keys map to the same general flag, not to the side-specific LEFT/RIGHT meta
     * flags.
     */
    private static int metaOf(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                return KeyEvent.META_SHIFT_ON;
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                return KeyEvent.META_CTRL_ON;
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
                return KeyEvent.META_ALT_ON;
            case KeyEvent.KEYCODE_META_LEFT:
            case KeyEvent.KEYCODE_META_RIGHT:
                return KeyEvent.META_META_ON;
            default:
                return 0;
        }
    }
}
