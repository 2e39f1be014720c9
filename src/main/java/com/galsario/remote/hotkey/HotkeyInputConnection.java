/*
 * Routes IME output to the session. Committed text and deletions go through the KeyHandler given
 * to setKeyHandler, while sendKeyEvent skips the handler and goes straight to the InputSender.
 * Until a handler is set, commitText and deleteSurroundingText return false and send nothing.
 * Subclasses only change when commitText is reached for composing text.
 */
package com.galsario.remote.hotkey;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import com.galsario.remote.session.input.InputSender;
import com.galsario.remote.session.input.key.KeyInputEvent;

/**
 * The IME's connection to the session view: committed text goes out character by character,
 * deletions as Del/Forward-Del presses and raw key events as they are, through the KeyHandler when
 * one is set.
 */
public class HotkeyInputConnection extends BaseInputConnection {
    /**
     * Receives each typed character and each synthesized key press; this class ignores the boolean
     * results.
     */
    public interface KeyHandler {
        boolean acceptChar(char c);

        boolean handleKeyPair(int keyCode, int metaState);
    }

    /**
     * Protected so subclasses can send events directly; when null, sendKeyEvent drops every event.
     */
    protected final InputSender inputSender;
    private KeyHandler keyHandler;

    public HotkeyInputConnection(View targetView, boolean fullEditor, InputSender inputSender) {
        super(targetView, fullEditor);
        this.inputSender = inputSender;
    }

    public void setKeyHandler(KeyHandler handler) {
        keyHandler = handler;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        // Null text also returns false, so the IME sees the commit as not handled.
        if (keyHandler == null || text == null) {
            return false;
        }
        // Each UTF-16 unit is a separate call, so a surrogate pair arrives as two characters. The
        // method returns true even if the handler sent nothing.
        for (int i = 0; i < text.length(); i++) {
            keyHandler.acceptChar(text.charAt(i));
        }
        return true;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        if (keyHandler == null) {
            return false;
        }
        // For example, beforeLength 2 and afterLength 1 give two Del presses and then one
        // Forward-Del. The local editable is not changed.
        for (int i = 0; i < beforeLength; i++) {
            keyHandler.handleKeyPair(KeyEvent.KEYCODE_DEL, 0);
        }
        for (int i = 0; i < afterLength; i++) {
            keyHandler.handleKeyPair(KeyEvent.KEYCODE_FORWARD_DEL, 0);
        }
        return true;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        if (inputSender == null) {
            return false;
        }
        // The raw event is wrapped unchanged, so the sticky modifiers added by the keyboard model
        // do not apply on this path.
        inputSender.send(new KeyInputEvent.KeyInputEventBuilder(event, false).build());
        return true;
    }
}
