/*
 * Turns the IME's composing region into a commit when the IME finishes composing. The composed
 * text is cut out of the local editable and passed to the inherited commitText, which hands each
 * character to the KeyHandler. Until then, composing text stays only in the local buffer.
 */
package com.galsario.remote.hotkey;

import android.text.Editable;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import com.galsario.remote.session.input.InputSender;

/**
 * For IMEs in the full mode: composing text is kept locally and sent once the IME finishes it.
 */
public class FullKeyInputConnection extends HotkeyInputConnection {
    public FullKeyInputConnection(View targetView, boolean fullEditor, InputSender inputSender) {
        super(targetView, fullEditor, inputSender);
    }

    @Override
    public boolean finishComposingText() {
        final Editable content = getEditable();
        if (content != null) {
            // The bounds come from the composing span on the editable and are -1 when there is
            // none, so start >= 0 skips that case and end > start skips an empty region; for
            // example, "ni" composed at 3..5 gives subSequence(3, 5) = "ni".
            final int start = BaseInputConnection.getComposingSpanStart(content);
            final int end = BaseInputConnection.getComposingSpanEnd(content);
            if (start >= 0 && end > start) {
                final CharSequence composed = content.subSequence(start, end).toString();
                // Deleted before the commit so the local buffer does not keep text that has
                // already gone to the session.
                content.delete(start, end);
                commitText(composed, 1);
            }
        }
        // The base class then drops the composing span, so a second call finds no region and sends
        // nothing.
        return super.finishComposingText();
    }
}
