/*
 * Acts on the clipboard and the text line for a terminal view: sendLine types through the view,
 * copyAll puts the whole session text on the clipboard, and paste writes clipboard text straight
 * to the session. It also holds the key handler so the pager adapter can reach it.
 */
package com.galsario.remote.session.ssh;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.galsario.terminal.emulator.TerminalEmulator;
import com.galsario.terminal.view.TerminalView;

/**
 * The terminal toolbar below the screen (extra keys, text line) and its clipboard actions.
 */
public class SshMenuHelper {
    private final TerminalView terminalView;
    private final SshKeyHandler keyHandler;
    private final SshClient2 client;

    public SshMenuHelper(TerminalView terminalView, SshKeyHandler keyHandler, SshClient2 client) {
        this.terminalView = terminalView;
        this.keyHandler = keyHandler;
        this.client = client;
    }

    public SshKeyHandler getKeyHandler() {
        return keyHandler;
    }

    /** A line from the toolbar's text field, sent with Enter. */
    public void sendLine(String text) {
        // A carriage return ends the line, so sendLine("ls") sends "ls\r".
        terminalView.sendText(text + "\r");
    }

    public void copyAll() {
        TerminalEmulator session = terminalView.getCurrentSession();
        ClipboardManager cm = (ClipboardManager) terminalView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (session != null && cm != null) {
            // Copies the session's full text under the label terminal; with no session or no
            // clipboard, nothing changes.
            cm.setPrimaryClip(ClipData.newPlainText("terminal", session.getText()));
        }
    }

    public void paste() {
        ClipboardManager cm = (ClipboardManager) terminalView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
            return;
        }
        // Only the first clip item is used; it is coerced to text and written to the session
        // without passing through the view.
        CharSequence text = cm.getPrimaryClip().getItemAt(0).coerceToText(terminalView.getContext());
        TerminalEmulator session = terminalView.getCurrentSession();
        if (session != null && text != null) {
            session.write(text.toString());
        }
    }
}
