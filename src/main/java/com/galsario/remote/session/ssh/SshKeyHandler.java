/*
 * Serves as both the TerminalView client and the extra-keys listener for a terminal screen.
 * Lifecycle calls wire it up: init keeps the screen on, onStart registers it on the extra keys
 * view if one exists, and onResume moves focus to the terminal when the keys page is showing. The
 * CTRL and ALT state is read from the extra keys view, and onExtraKey turns named keys into the
 * sequences written to the current session.
 */
package com.galsario.remote.session.ssh;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.galsario.terminal.emulator.TerminalEmulator;
import com.galsario.terminal.view.TerminalView;
import com.galsario.terminal.view.TerminalViewClient;
import com.galsario.terminal.view.extrakeys.ExtraKeysView;

/**
 * Key handling of the terminal screen: held CTRL/ALT of the extra keys, the extra keys themselves,
 * and the soft keyboard on tap.
 */
public class SshKeyHandler implements TerminalViewClient, ExtraKeysView.Listener {
    private final SshHostView host;
    private final SshClient2 client;

    public SshKeyHandler(SshHostView host, SshClient2 client) {
        this.host = host;
        this.client = client;
    }

    public void init() {
        host.getTerminalView().setKeepScreenOn(true);
    }

    public void onStart() {
        // The keys view may be absent here; the pager adapter also sets this listener whenever it
        // creates the keys page.
        ExtraKeysView keys = host.getExtraKeysView();
        if (keys != null) {
            keys.setExtraKeysListener(this);
        }
    }

    public void onResume() {
        // Skipped on the text line page, so focus stays on the text field instead of the terminal.
        if (host.isFirstPageSelected()) {
            host.getTerminalView().requestFocus();
        }
    }

    public void onStop() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, TerminalEmulator session) {
        // True for the back key and whenever no session is attached; every other key returns
        // false.
        return keyCode == KeyEvent.KEYCODE_BACK || session == null;
    }

    @Override
    public boolean readControlKey() {
        ExtraKeysView keys = host.getExtraKeysView();
        // False when the extra keys page does not exist, so CTRL never counts as held then.
        return keys != null && keys.readSpecialButton("CTRL");
    }

    @Override
    public boolean readAltKey() {
        ExtraKeysView keys = host.getExtraKeysView();
        return keys != null && keys.readSpecialButton("ALT");
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {
        TerminalView view = host.getTerminalView();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    @Override
    public void onExtraKey(String key) {
        TerminalEmulator session = host.getCurrentSession();
        if (session == null) {
            // Keys pressed while no session is attached are dropped.
            return;
        }
        String sequence;
        // ESC and TAB are written as literal control characters. The arrows, HOME, END and page
        // keys use the terminal view's sequence for the matching Android key code, so UP writes
        // keySequence(KEYCODE_DPAD_UP).
        switch (key) {
            case "ESC":
                sequence = "\u001b";
                break;
            case "TAB":
                sequence = "\t";
                break;
            case "LEFT":
                sequence = TerminalView.keySequence(KeyEvent.KEYCODE_DPAD_LEFT);
                break;
            case "RIGHT":
                sequence = TerminalView.keySequence(KeyEvent.KEYCODE_DPAD_RIGHT);
                break;
            case "UP":
                sequence = TerminalView.keySequence(KeyEvent.KEYCODE_DPAD_UP);
                break;
            case "DOWN":
                sequence = TerminalView.keySequence(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case "HOME":
                sequence = TerminalView.keySequence(KeyEvent.KEYCODE_MOVE_HOME);
                break;
            case "END":
                sequence = TerminalView.keySequence(KeyEvent.KEYCODE_MOVE_END);
                break;
            case "PGUP":
                sequence = TerminalView.keySequence(KeyEvent.KEYCODE_PAGE_UP);
                break;
            case "PGDN":
                sequence = TerminalView.keySequence(KeyEvent.KEYCODE_PAGE_DOWN);
                break;
            default:
                // Any other name writes nothing.
                return;
        }
        session.write(sequence);
    }
}
