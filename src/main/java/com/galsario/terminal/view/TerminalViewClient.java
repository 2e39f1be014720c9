package com.galsario.terminal.view;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galsario.terminal.emulator.TerminalEmulator;

/**
 * The screen's side of a TerminalView: keys it wants first, held modifier keys, taps.
 */
public interface TerminalViewClient {
    /** True when the key was handled and must not reach the terminal. */
    boolean onKeyDown(int keyCode, KeyEvent event, TerminalEmulator session);

    /** Ctrl held on the extra keys (cleared by reading). */
    boolean readControlKey();

    /** Alt held on the extra keys (cleared by reading). */
    boolean readAltKey();

    void onSingleTapUp(MotionEvent event);
}
