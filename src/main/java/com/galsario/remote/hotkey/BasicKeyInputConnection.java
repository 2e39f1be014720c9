package com.galsario.remote.hotkey;

import android.view.View;

import com.galsario.remote.session.input.InputSender;

/**
 * For IMEs in the basic mode: composing text is sent at once, as if committed.
 */
public class BasicKeyInputConnection extends HotkeyInputConnection {
    public BasicKeyInputConnection(View targetView, boolean fullEditor, InputSender inputSender) {
        super(targetView, fullEditor, inputSender);
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        return commitText(text, newCursorPosition);
    }
}
