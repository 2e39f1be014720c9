/*
 * Turns a byte stream of remote output into a grid of text lines and hands typed input back out
 * through a listener. append decodes the bytes as UTF-8 under the object's lock and feeds each
 * char through a small escape-sequence state machine that moves the cursor, writes characters or
 * erases. The lines list holds scroll-back followed by the live screen, whose last rows entries
 * are the screen that cursorRow indexes into. Readers use the synchronized getters, while input,
 * resizes, exit and title changes go to the listener.
 */
package com.galsario.terminal.emulator;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A text terminal: remote output (UTF-8 with the common VT100 controls: CR, LF, BS, TAB, cursor
 * moves, erase line/display, OSC window title; colours are ignored) is laid out on a screen of
 * columns x rows with transcriptRows lines of scroll-back.
 */
public class TerminalEmulator {
    private static final int DEFAULT_COLUMNS = 80;
    private static final int DEFAULT_ROWS = 24;

    private final int transcriptRows;
    /**
     * Scroll-back lines come first, then the rows lines of the screen, so there are at least rows
     * entries after construction. A line may be shorter than columns; missing cells read as blank.
     */
    private final List<StringBuilder> lines = new ArrayList<>();
    /**
     * Malformed bytes become the replacement character instead of raising an error.
     */
    private final CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE);
    /**
     * Holds bytes not yet decoded; an incomplete multi-byte sequence at the end of one append
     * stays here until a later append completes it.
     */
    private final ByteBuffer pending = ByteBuffer.allocate(4096 + 4);
    private TerminalEmulatorListener listener;
    private int columns = DEFAULT_COLUMNS;
    private int rows = DEFAULT_ROWS;
    /**
     * Row within the live screen, 0 at its top. cursorCol may equal columns after the last cell is
     * written, which defers the wrap to the next printable char.
     */
    private int cursorRow;
    private int cursorCol;
    private String title = "";
    private boolean finished;
    private int exitStatus;

    /**
     * STATE_ESC follows an ESC, STATE_CSI collects "ESC [" parameters, STATE_OSC is inside an "ESC
     * ]" string, and STATE_OSC_ESC follows an ESC inside that string.
     */
    private static final int STATE_TEXT = 0;
    private static final int STATE_ESC = 1;
    private static final int STATE_CSI = 2;
    private static final int STATE_OSC = 3;
    private static final int STATE_OSC_ESC = 4;
    private int state = STATE_TEXT;
    /**
     * Argument text of the CSI or OSC sequence being parsed, cleared when one starts.
     */
    private final StringBuilder sequence = new StringBuilder();

    public TerminalEmulator(@Nullable Integer transcriptRows, TerminalEmulatorListener listener) {
        // Null or negative means 2000 lines of scroll-back; 0 keeps none.
        this.transcriptRows = transcriptRows == null || transcriptRows < 0 ? 2000 : transcriptRows;
        this.listener = listener;
        // Starts with a blank screen so currentLine always has a row to index.
        while (lines.size() < rows) {
            lines.add(new StringBuilder());
        }
    }

    public void setListener(TerminalEmulatorListener listener) {
        this.listener = listener;
    }

    /** Output of the remote side. */
    public void append(byte[] data, int offset, int count) {
        synchronized (this) {
            int pos = offset;
            // Each pass copies at most the free space of pending, so input larger than the buffer
            // is decoded in chunks.
            while (pos < offset + count) {
                int n = Math.min(pending.remaining(), offset + count - pos);
                pending.put(data, pos, n);
                pos += n;
                pending.flip();
                // UTF-8 never yields more chars than bytes (a 4-byte character decodes to two
                // chars), so this size holds one pass's output.
                CharBuffer chars = CharBuffer.allocate(pending.remaining() + 1);
                // endOfInput false makes the decoder leave a trailing partial character in
                // pending; compact then moves it to the front for the next pass.
                decoder.decode(pending, chars, false);
                pending.compact();
                chars.flip();
                while (chars.hasRemaining()) {
                    process(chars.get());
                }
            }
        }
        // The listener is told once per append, after the lock is released; the local copy keeps a
        // concurrent setListener from changing it between the check and the call.
        TerminalEmulatorListener l = listener;
        if (l != null) {
            l.onTextChanged(this);
        }
    }

    /** Input typed by the user, for the remote side. */
    public void write(byte[] data, int offset, int count) {
        TerminalEmulatorListener l = listener;
        // Input is dropped once exit has been called, or when there is no listener.
        if (l != null && !finished) {
            l.onWrite(this, data, offset, count);
        }
    }

    public void write(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        write(bytes, 0, bytes.length);
    }

    public void resize(int newColumns, int newRows) {
        // Sizes below 1, or equal to the current ones, are ignored and send no onResize.
        if (newColumns < 1 || newRows < 1 || (newColumns == columns && newRows == rows)) {
            return;
        }
        synchronized (this) {
            // Cursor position as an index into lines, taken before the change of rows moves the
            // screen's start.
            int absCursor = lines.size() - rows + cursorRow;
            columns = newColumns;
            rows = newRows;
            while (lines.size() < rows) {
                // When the screen grows past the lines available, blank lines are padded at the
                // top, keeping existing text at the bottom; absCursor shifts with them.
                lines.add(0, new StringBuilder());
                absCursor++;
            }
            cursorRow = Math.max(0, Math.min(rows - 1, absCursor - (lines.size() - rows)));
            cursorCol = Math.min(cursorCol, columns - 1);
        }
        TerminalEmulatorListener l = listener;
        if (l != null) {
            l.onResize(this, newColumns, newRows);
        }
    }

    public void exit(int status) {
        finished = true;
        exitStatus = status;
        TerminalEmulatorListener l = listener;
        if (l != null) {
            l.onSessionFinished(this);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public int getExitStatus() {
        return exitStatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public int getCursorRow() {
        return cursorRow;
    }

    public int getCursorCol() {
        return cursorCol;
    }

    /** The rows lines of the screen, scrolled up by scrollBack lines of the transcript. */
    public synchronized List<String> getScreenLines(int scrollBack) {
        int top = Math.max(0, lines.size() - rows - Math.max(0, scrollBack));
        List<String> out = new ArrayList<>(rows);
        for (int i = top; i < top + rows && i < lines.size(); i++) {
            out.add(lines.get(i).toString());
        }
        return out;
    }

    public synchronized int getTranscriptSize() {
        // Number of scroll-back lines above the screen, which is the largest scrollBack that shows
        // anything new.
        return lines.size() - rows;
    }

    /** The whole transcript with trailing blank lines removed. */
    public synchronized String getText() {
        StringBuilder sb = new StringBuilder();
        int last = lines.size() - 1;
        // Trailing lines holding only whitespace are dropped, and each kept line loses the
        // trailing spaces that put may have padded in.
        while (last >= 0 && lines.get(last).toString().trim().isEmpty()) {
            last--;
        }
        for (int i = 0; i <= last; i++) {
            String line = lines.get(i).toString();
            int end = line.length();
            while (end > 0 && line.charAt(end - 1) == ' ') {
                end--;
            }
            sb.append(line, 0, end);
            if (i < last) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    private StringBuilder currentLine() {
        // Maps the screen-relative cursorRow to its index in lines.
        return lines.get(lines.size() - rows + cursorRow);
    }

    private void lineFeed() {
        // At the bottom row the screen scrolls instead: a new line is appended and the oldest
        // lines are dropped beyond transcriptRows + rows, so cursorRow stays on the last row.
        if (cursorRow < rows - 1) {
            cursorRow++;
        } else {
            lines.add(new StringBuilder());
            int max = transcriptRows + rows;
            while (lines.size() > max) {
                lines.remove(0);
            }
        }
    }

    private void put(char c) {
        // Deferred wrap: writing the last column leaves cursorCol at columns, and only the next
        // printable character moves to column 0 of the next line.
        if (cursorCol >= columns) {
            cursorCol = 0;
            lineFeed();
        }
        StringBuilder line = currentLine();
        // If the cursor was moved beyond the line's end, the gap is filled with spaces so the
        // character lands in its column.
        while (line.length() < cursorCol) {
            line.append(' ');
        }
        if (line.length() == cursorCol) {
            line.append(c);
        } else {
            line.setCharAt(cursorCol, c);
        }
        cursorCol++;
    }

    private void process(char c) {
        switch (state) {
            // After ESC, only '[' and ']' open a sequence; any other next char is consumed and
            // dropped, so other two-char escapes print nothing.
            case STATE_ESC:
                if (c == '[') {
                    state = STATE_CSI;
                    sequence.setLength(0);
                } else if (c == ']') {
                    state = STATE_OSC;
                    sequence.setLength(0);
                } else {
                    state = STATE_TEXT;
                }
                return;
            case STATE_CSI:
                // A CSI ends at its final byte in 0x40..0x7e; everything before it, such as digits
                // and ';', is kept as arguments.
                if (c >= 0x40 && c <= 0x7e) {
                    state = STATE_TEXT;
                    csi(c, sequence.toString());
                } else {
                    sequence.append(c);
                }
                return;
            case STATE_OSC:
                // An OSC ends at BEL, or at ESC followed by any one char, which is consumed.
                if (c == 0x07) {
                    state = STATE_TEXT;
                    osc(sequence.toString());
                } else if (c == 0x1b) {
                    state = STATE_OSC_ESC;
                } else {
                    sequence.append(c);
                }
                return;
            case STATE_OSC_ESC:
                state = STATE_TEXT;
                osc(sequence.toString());
                return;
            default:
                break;
        }
        switch (c) {
            case 0x1b:
                state = STATE_ESC;
                break;
            case '\r':
                cursorCol = 0;
                break;
            case '\n':
            // VT and FF act like LF, and none of the three resets the column.
            case 0x0b:
            case 0x0c:
                lineFeed();
                break;
            case '\b':
                if (cursorCol > 0) {
                    cursorCol--;
                }
                break;
            case '\t':
                // Moves to the next multiple of 8, capped at the last column: column 5 goes to 8,
                // and column 78 of 80 goes to 79.
                cursorCol = Math.min(columns - 1, (cursorCol / 8 + 1) * 8);
                break;
            case 0x07:
                break;
            default:
                // Other C0 controls are ignored.
                if (c >= 0x20) {
                    put(c);
                }
                break;
        }
    }

    private static int param(String[] params, int index, int def) {
        // Absent, empty or non-numeric parameters give def.
        if (index >= params.length || params[index].isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(params[index]);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void csi(char command, String args) {
        // Private sequences starting with '?' get no parameters. The split keeps trailing empty
        // fields, so "5;" gives "5" and "", and an empty argument gives one empty field read as
        // the default.
        String[] p = args.startsWith("?") ? new String[0] : args.split(";", -1);
        StringBuilder line;
        // Commands not listed here, such as colour or mode changes, are ignored.
        switch (command) {
            case 'A':
                cursorRow = Math.max(0, cursorRow - param(p, 0, 1));
                break;
            case 'B':
                cursorRow = Math.min(rows - 1, cursorRow + param(p, 0, 1));
                break;
            case 'C':
                cursorCol = Math.min(columns - 1, cursorCol + param(p, 0, 1));
                break;
            case 'D':
                cursorCol = Math.max(0, cursorCol - param(p, 0, 1));
                break;
            case 'G':
                cursorCol = Math.max(0, Math.min(columns - 1, param(p, 0, 1) - 1));
                break;
            case 'H':
            case 'f':
                // Parameters are 1-based, so "5;10" puts the cursor at row 4, column 9; 0 or
                // overlarge values clamp to the screen.
                cursorRow = Math.max(0, Math.min(rows - 1, param(p, 0, 1) - 1));
                cursorCol = Math.max(0, Math.min(columns - 1, param(p, 1, 1) - 1));
                break;
            case 'K':
                line = currentLine();
                // Mode 0 truncates from the cursor, 1 blanks up to and including the cursor, and
                // any other mode empties the line.
                switch (param(p, 0, 0)) {
                    case 0:
                        if (line.length() > cursorCol) {
                            line.setLength(cursorCol);
                        }
                        break;
                    case 1:
                        for (int i = 0; i <= cursorCol && i < line.length(); i++) {
                            line.setCharAt(i, ' ');
                        }
                        break;
                    default:
                        line.setLength(0);
                        break;
                }
                break;
            case 'J': {
                int mode = param(p, 0, 0);
                int top = lines.size() - rows;
                for (int r = 0; r < rows; r++) {
                    StringBuilder l = lines.get(top + r);
                    // Mode 0 clears rows below the cursor, 1 clears rows above, and 2 or more
                    // clears every screen row. The cursor row is only partly erased in modes 0 and
                    // 1, and scroll-back lines are never touched.
                    if (mode >= 2 || (mode == 0 && r > cursorRow) || (mode == 1 && r < cursorRow)) {
                        l.setLength(0);
                    } else if (r == cursorRow) {
                        if (mode == 0 && l.length() > cursorCol) {
                            l.setLength(cursorCol);
                        } else if (mode == 1) {
                            for (int i = 0; i <= cursorCol && i < l.length(); i++) {
                                l.setCharAt(i, ' ');
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void osc(String text) {
        int semi = text.indexOf(';');
        // semi > 0 requires a non-empty code. Codes 0 and 2 set the title to the rest, so
        // "2;shell" gives "shell"; other codes are ignored. The listener is called while append
        // still holds the lock.
        if (semi > 0) {
            String code = text.substring(0, semi);
            if ("0".equals(code) || "2".equals(code)) {
                title = text.substring(semi + 1);
                TerminalEmulatorListener l = listener;
                if (l != null) {
                    l.onTitleChanged(this);
                }
            }
        }
    }
}
