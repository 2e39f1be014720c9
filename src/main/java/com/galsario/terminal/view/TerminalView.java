/*
 * Shows one TerminalEmulator and acts as its input device. The text size fixes a cell size from
 * the font, and the view's pixel size divided by that cell gives the columns and rows passed to
 * the emulator's resize. onDraw paints the emulator's screen lines, offset by a scrollBack that
 * drags raise and new output resets. Hardware keys and soft-keyboard commits and deletes become
 * bytes through keySequence and sendText. The TerminalViewClient sees keys first and supplies
 * one-shot Ctrl and Alt.
 */
package com.galsario.terminal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.annotation.Nullable;

import com.galsario.terminal.emulator.TerminalEmulator;

import java.util.List;

/**
 * Draws a TerminalEmulator's screen in a monospace font, sizes it to the view, and turns keys and
 * soft-keyboard text into terminal input (VT100 sequences for cursor and editing keys).
 */
public class TerminalView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint();
    private final GestureDetector gestures;
    private TerminalEmulator emulator;
    private TerminalViewClient client;
    /**
     * Cell size in pixels: the width of "M" and the ceiling of the font's ascent-to-descent
     * height.
     */
    private float charWidth;
    private float lineHeight;
    /**
     * Lines scrolled back into the transcript; 0 shows the live screen with the cursor.
     */
    private int scrollBack;

    public TerminalView(Context context) {
        this(context, null);
    }

    public TerminalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setColor(Color.WHITE);
        cursorPaint.setColor(0x80FFFFFF);
        // Sets 12 scaled pixels. This runs before any session is attached, so the size update it
        // triggers returns early.
        setTextSize((int) (12 * getResources().getDisplayMetrics().scaledDensity));
        setFocusable(true);
        setFocusableInTouchMode(true);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                requestFocus();
                if (client != null) {
                    client.onSingleTapUp(e);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (emulator != null && lineHeight > 0) {
                    int max = emulator.getTranscriptSize();
                    // dy is the finger's upward travel, so dragging down raises scrollBack. With
                    // lineHeight 20, a 45 px drag down adds round(2.25) = 2 lines, clamped to
                    // 0..transcript size.
                    scrollBack = Math.max(0, Math.min(max, scrollBack + Math.round(-dy / lineHeight)));
                    invalidate();
                }
                return true;
            }
        });
    }

    public void setTerminalViewClient(TerminalViewClient client) {
        this.client = client;
    }

    public void attachSession(TerminalEmulator emulator) {
        this.emulator = emulator;
        // A newly attached session starts on its live screen; updateSize then fits it to the view
        // if the view is already laid out.
        scrollBack = 0;
        updateSize();
        onScreenUpdated();
    }

    @Nullable
    public TerminalEmulator getCurrentSession() {
        return emulator;
    }

    public void setTextSize(int px) {
        paint.setTextSize(px);
        charWidth = paint.measureText("M");
        Paint.FontMetrics fm = paint.getFontMetrics();
        lineHeight = (float) Math.ceil(fm.descent - fm.ascent);
        updateSize();
        invalidate();
    }

    public int getTextSize() {
        return (int) paint.getTextSize();
    }

    /** Redraws after new output; callable from any thread. */
    public void onScreenUpdated() {
        // New output always jumps back to the live screen. postInvalidate is used off the main
        // thread, because invalidate must run on it.
        scrollBack = 0;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    private void updateSize() {
        // Skips until there is a session, a measured font and a laid-out view.
        if (emulator == null || charWidth <= 0 || lineHeight <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: 500 px wide, no padding and charWidth 7.2 give 69 columns; there are never
        // fewer than 4 columns or rows.
        int cols = Math.max(4, (int) ((getWidth() - getPaddingLeft() - getPaddingRight()) / charWidth));
        int rows = Math.max(4, (int) ((getHeight() - getPaddingTop() - getPaddingBottom()) / lineHeight));
        emulator.resize(cols, rows);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (emulator == null) {
            return;
        }
        List<String> lines = emulator.getScreenLines(scrollBack);
        // ascent is negative, so the first baseline sits one ascent below the top padding and the
        // text's top meets the padding.
        float y = getPaddingTop() - paint.getFontMetrics().ascent;
        for (String line : lines) {
            canvas.drawText(line, getPaddingLeft(), y, paint);
            y += lineHeight;
        }
        // cursorRow counts from the live screen's top, so the cursor is drawn only there, as a
        // half-transparent box over its cell.
        if (scrollBack == 0) {
            float cx = getPaddingLeft() + emulator.getCursorCol() * charWidth;
            float cy = getPaddingTop() + emulator.getCursorRow() * lineHeight;
            canvas.drawRect(cx, cy, cx + charWidth, cy + lineHeight, cursorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // TYPE_NULL announces no editable text, and IME_FLAG_NO_FULLSCREEN stops the keyboard from
        // taking the whole screen with its own editor.
        outAttrs.inputType = InputType.TYPE_NULL;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                sendText(text.toString());
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Each deleted character becomes one DEL (0x7f) byte, and at least one is sent
                // even when beforeLength is 0.
                for (int i = 0; i < Math.max(1, beforeLength); i++) {
                    sendText("\u007f");
                }
                return true;
            }
        };
    }

    /** Text for the remote side, with held Ctrl/Alt from the client applied to single letters. */
    public void sendText(String text) {
        if (emulator == null || text.isEmpty()) {
            return;
        }
        // Both modifiers are read, and so released, on every call, even for multi-character text
        // where they are not applied.
        boolean ctrl = client != null && client.readControlKey();
        boolean alt = client != null && client.readAltKey();
        if (text.length() == 1) {
            char c = text.charAt(0);
            if (ctrl) {
                // Ctrl maps 'a'..'z' to 1..26 and '@'..'_' to 0..31, so 'c' and 'C' give 3, '['
                // gives 27 (ESC) and space gives 0. Other chars pass unchanged.
                if (c >= 'a' && c <= 'z') {
                    c = (char) (c - 'a' + 1);
                } else if (c >= '@' && c <= '_') {
                    c = (char) (c - '@');
                } else if (c == ' ') {
                    c = 0;
                }
            }
            // Alt prefixes ESC, so Alt+x sends ESC then x.
            text = (alt ? "\u001b" : "") + c;
        }
        emulator.write(text);
    }

    /** Escape sequence of a cursor or editing key, null for other keys. */
    @Nullable
    public static String keySequence(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return "\u001b[A";
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return "\u001b[B";
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return "\u001b[C";
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return "\u001b[D";
            case KeyEvent.KEYCODE_MOVE_HOME:
                return "\u001b[H";
            case KeyEvent.KEYCODE_MOVE_END:
                return "\u001b[F";
            case KeyEvent.KEYCODE_PAGE_UP:
                return "\u001b[5~";
            case KeyEvent.KEYCODE_PAGE_DOWN:
                return "\u001b[6~";
            case KeyEvent.KEYCODE_FORWARD_DEL:
                return "\u001b[3~";
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                // Enter sends CR, and backspace (KEYCODE_DEL) sends DEL 0x7f.
                return "\r";
            case KeyEvent.KEYCODE_DEL:
                return "\u007f";
            case KeyEvent.KEYCODE_TAB:
                return "\t";
            case KeyEvent.KEYCODE_ESCAPE:
                return "\u001b";
            default:
                return null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The client sees every key first, even with no session attached.
        if (client != null && client.onKeyDown(keyCode, event, emulator)) {
            return true;
        }
        if (emulator == null) {
            return super.onKeyDown(keyCode, event);
        }
        // Cursor and editing keys take priority over any character the key would type.
        String seq = keySequence(keyCode);
        if (seq != null) {
            emulator.write(seq);
            return true;
        }
        // Ctrl is masked out so getUnicodeChar yields the plain character; a result of 0 or less
        // means the key types nothing.
        int unicode = event.getUnicodeChar(event.getMetaState() & ~KeyEvent.META_CTRL_MASK);
        if (unicode > 0) {
            String text = new String(Character.toChars(unicode));
            if (event.isCtrlPressed() && text.length() == 1 && Character.isLetter(unicode)) {
                // A physically held Ctrl with a letter gives its control code, so Ctrl+C sends 3.
                // Other characters go through sendText, where the extra-keys Ctrl and Alt apply.
                emulator.write(String.valueOf((char) (Character.toLowerCase(unicode) - 'a' + 1)));
            } else {
                sendText(text);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
