package com.galsario.terminal.emulator;

/**
 * Told by a TerminalEmulator about screen changes, and asked to carry its input to the remote
 * side.
 */
public interface TerminalEmulatorListener {
    void onTextChanged(TerminalEmulator emulator);

    void onTitleChanged(TerminalEmulator emulator);

    void onSessionFinished(TerminalEmulator emulator);

    /** Bytes typed into the terminal, for the remote shell. */
    void onWrite(TerminalEmulator emulator, byte[] data, int offset, int count);

    void onResize(TerminalEmulator emulator, int columns, int rows);
}
