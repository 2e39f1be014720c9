/*
 * Callbacks for terminal sessions keyed by uid: output bytes as a slice of buffer, size changes,
 * and creating the emulator.
 */
package com.galsario.remote.session.builder;

import com.galsario.terminal.emulator.TerminalEmulator;
import com.galsario.terminal.emulator.TerminalEmulatorListener;

public interface TerminalListener {
    void onData2(final long uid, final byte[] buffer, final int offset, final int bytes);
    void onSizeChanged(final long uid, final int columns, final int rows);
    TerminalEmulator createTerminal(Integer columns, TerminalEmulatorListener terminalEmulatorListener);
}
