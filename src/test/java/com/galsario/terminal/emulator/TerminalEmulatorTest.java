package com.galsario.terminal.emulator;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Remote output laid out on the terminal screen; typed input and size changes reach the session side. */
public class TerminalEmulatorTest {
    private final List<String> events = new ArrayList<>();

    private final TerminalEmulatorListener listener = new TerminalEmulatorListener() {
        @Override
        public void onTextChanged(TerminalEmulator emulator) {
        }

        @Override
        public void onTitleChanged(TerminalEmulator emulator) {
            events.add("title:" + emulator.getTitle());
        }

        @Override
        public void onSessionFinished(TerminalEmulator emulator) {
            events.add("finished");
        }

        @Override
        public void onWrite(TerminalEmulator emulator, byte[] data, int offset, int count) {
            events.add("write:" + new String(data, offset, count, StandardCharsets.UTF_8));
        }

        @Override
        public void onResize(TerminalEmulator emulator, int columns, int rows) {
            events.add("resize:" + columns + "x" + rows);
        }
    };

    private static void feed(TerminalEmulator t, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        t.append(b, 0, b.length);
    }

    @Test
    public void controlSequencesEditTheScreen() {
        TerminalEmulator t = new TerminalEmulator(100, listener);
        feed(t, "\u001b]0;user@host\u0007hello\r\nwor\bX\u001b[1mld\u001b[0m\r\n");
        feed(t, "abcdef\u001b[3D\u001b[K");
        byte[] split = "é".getBytes(StandardCharsets.UTF_8);
        t.append(split, 0, 1);
        t.append(split, 1, 1);
        assertEquals("hello\nwoXld\nabcé", t.getText());
        assertEquals(2, t.getCursorRow());
        assertEquals("title:user@host", events.get(0));

        feed(t, "\u001b[2J\u001b[1;1Htop");
        assertEquals("top", t.getScreenLines(0).get(0));
        assertEquals("top", t.getText());
    }

    @Test
    public void inputResizeAndExitGoToTheListener() {
        TerminalEmulator t = new TerminalEmulator(null, listener);
        t.write("ls\r");
        t.resize(40, 10);
        t.resize(40, 10);
        t.exit(0);
        t.write("ignored");
        assertEquals(List.of("write:ls\r", "resize:40x10", "finished"), events);
        feed(t, "0123456789012345678901234567890123456789wrap");
        assertEquals("wrap", t.getScreenLines(0).get(1));
    }
}
