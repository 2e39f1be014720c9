/*
 * Holds the session's TerminalEmulator and keeps the host's TerminalView attached to it through
 * the screen lifecycle. The emulator may arrive before or after the view exists, so
 * attachTerminal, init and onResume each attach it. Emulator callbacks redraw the view, set the
 * activity title, and forward written bytes and size changes to the host.
 */
package com.galsario.remote.session.ssh;

import com.galsario.terminal.emulator.TerminalEmulator;
import com.galsario.terminal.emulator.TerminalEmulatorListener;
import com.galsario.terminal.view.TerminalView;

/**
 * Joins the session's terminal to the screen: output redraws the view, typed input and size
 * changes go to the host, which passes them to the session.
 */
public class SshClient2 implements TerminalEmulatorListener {
    private final SshHostView host;
    private TerminalEmulator emulator;
    /**
     * True between onStart and onStop; text changes outside that window do not redraw the view.
     */
    private boolean started;

    public SshClient2(SshHostView host) {
        this.host = host;
    }

    public void init() {
        if (emulator != null) {
            host.getTerminalView().attachSession(emulator);
        }
    }

    public void attachTerminal(TerminalEmulator emulator) {
        this.emulator = emulator;
        // The attach is posted to the UI thread, since the emulator can be handed over from
        // another thread.
        host.getActivity().runOnUiThread(() -> host.getTerminalView().attachSession(emulator));
    }

    public void onStart() {
        started = true;
    }

    public void onResume() {
        TerminalView view = host.getTerminalView();
        if (emulator != null && view != null) {
            // Reattaches only when the view holds a different session, then redraws once to catch
            // up on output that was not drawn while stopped.
            if (view.getCurrentSession() != emulator) {
                view.attachSession(emulator);
            }
            view.onScreenUpdated();
        }
    }

    public void onStop() {
        started = false;
    }

    @Override
    public void onTextChanged(TerminalEmulator emulator) {
        TerminalView view = host.getTerminalView();
        if (started && view != null) {
            view.onScreenUpdated();
        }
    }

    @Override
    public void onTitleChanged(TerminalEmulator emulator) {
        host.getActivity().runOnUiThread(() -> host.getActivity().setTitle(emulator.getTitle()));
    }

    @Override
    public void onSessionFinished(TerminalEmulator emulator) {
        TerminalView view = host.getTerminalView();
        if (view != null) {
            view.onScreenUpdated();
        }
    }

    @Override
    public void onWrite(TerminalEmulator emulator, byte[] data, int offset, int count) {
        host.sendTerminalData(data, offset, count);
    }

    @Override
    public void onResize(TerminalEmulator emulator, int columns, int rows) {
        host.onTerminalSizeChanged(columns, rows);
    }
}
