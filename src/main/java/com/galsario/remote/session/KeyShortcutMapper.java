/*
 * Translates Ctrl+Alt combined with the left or right D-pad arrow or a digit key 1 to 9 into
 * shortcut codes, leaving every other key code unchanged. mapShortcut applies the translation only
 * to the first key-down event of a press and tries each predicate in turn. The predicates are
 * public and can also be used on their own.
 */
package com.galsario.remote.session;

import android.view.KeyEvent;

public class KeyShortcutMapper {

    /**
     * Shortcut codes run consecutively from 1000001 to 1000011.
     */
    public static final int ACTION_RIGHT            = 1000001;
    public static final int ACTION_LEFT             = 1000002;
    public static final int ACTION_DIGIT_1          = 1000003;
    public static final int ACTION_DIGIT_2          = 1000004;
    public static final int ACTION_DIGIT_3          = 1000005;
    public static final int ACTION_DIGIT_4          = 1000006;
    public static final int ACTION_DIGIT_5          = 1000007;
    public static final int ACTION_DIGIT_6          = 1000008;
    public static final int ACTION_DIGIT_7          = 1000009;
    public static final int ACTION_DIGIT_8          = 1000010;
    public static final int ACTION_DIGIT_9          = 1000011;

    /**
     * Maps Ctrl+Alt key combinations to shortcut codes.
     *
     * @param keyCode The value in event.getKeyCode().
     * @param event   Description of the key event.
     *
     * @return the mapped key shortcut keyCode
     *
     * @see KeyEvent.Callback#onKeyDown
     */
    public static int mapShortcut(final int keyCode, KeyEvent event) {
        int mappedCode = keyCode;
        // Key-up events and auto-repeated key-downs (repeat count above 0) pass through as the raw
        // keyCode, so one held press yields a single shortcut.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            // Each predicate tests a distinct key code, so at most one branch can match and the
            // order does not change the result.
            if (isCtrlAltRight(keyCode, event)) {
                mappedCode = ACTION_RIGHT;
            } else if (isCtrlAltLeft(keyCode, event)) {
                mappedCode = ACTION_LEFT;
            } else if (isCtrlAltDigit1(keyCode, event)) {
                mappedCode = ACTION_DIGIT_1;
            } else if (isCtrlAltDigit2(keyCode, event)) {
                mappedCode = ACTION_DIGIT_2;
            } else if (isCtrlAltDigit3(keyCode, event)) {
                mappedCode = ACTION_DIGIT_3;
            } else if (isCtrlAltDigit4(keyCode, event)) {
                mappedCode = ACTION_DIGIT_4;
            } else if (isCtrlAltDigit5(keyCode, event)) {
                mappedCode = ACTION_DIGIT_5;
            } else if (isCtrlAltDigit6(keyCode, event)) {
                mappedCode = ACTION_DIGIT_6;
            } else if (isCtrlAltDigit7(keyCode, event)) {
                mappedCode = ACTION_DIGIT_7;
            } else if (isCtrlAltDigit8(keyCode, event)) {
                mappedCode = ACTION_DIGIT_8;
            } else if (isCtrlAltDigit9(keyCode, event)) {
                mappedCode = ACTION_DIGIT_9;
            }
        }
        // Example: Ctrl+Alt+3 on its first ACTION_DOWN gives ACTION_DIGIT_3 (1000005); the same
        // keys with repeat count 1 return KEYCODE_3 unchanged.
        return mappedCode;
    }

    /**
     * Predicates compare the passed keyCode, not event.getKeyCode(), and require both Ctrl and
     * Alt, but they do not check action or repeat count. Other modifiers such as Shift or Meta are
     * not checked, so Ctrl+Alt+Shift+Left also matches.
     */
    public static boolean isCtrlAltLeft(final int keyCode, KeyEvent event) {
        return KeyEvent.KEYCODE_DPAD_LEFT == keyCode &&
                event.isCtrlPressed() && event.isAltPressed();
    }

    /**
     * Digit predicates differ only in the KEYCODE constant compared; a new key needs its own
     * constant, predicate and branch in mapShortcut.
     */
    public static boolean isCtrlAltDigit1(final int keyCode, KeyEvent event) {
        return KeyEvent.KEYCODE_1 == keyCode &&
                event.isCtrlPressed() && event.isAltPressed();
    }

    public static boolean isCtrlAltDigit2(final int keyCode, KeyEvent event) {
        return KeyEvent.KEYCODE_2 == keyCode &&
                event.isCtrlPressed() && event.isAltPressed();
    }

    public static boolean isCtrlAltDigit3(final int keyCode, KeyEvent event) {
        return KeyEvent.KEYCODE_3 == keyCode &&
                event.isCtrlPressed() && event.isAltPressed();
    }

    public static boolean isCtrlAltDigit4(final int keyCode, KeyEvent event) {
        return KeyEvent.KEYCODE_4 == keyCode &&
                event.isCtrlPressed() && event.isAltPressed();
    }

    public static boolean isCtrlAltDigit5(final int keyCode, KeyEvent event) {
        return KeyEvent.KEYCODE_5 == keyCode &&
                event.isCtrlPressed() && event.isAltPressed();
    }

    public static boolean isCtrlAltDigit6(final int keyCode, KeyEvent event) {
        return KeyEvent.KEYCODE_6 == keyCode &&
                event.isCtrlPressed() && event.isAltPressed();
    }

    public static boolean isCtrlAltDigit7(final int keyCode, KeyEvent event) {
        return KeyEvent.KEYCODE_7 == keyCode &&
                event.isCtrlPressed() && event.isAltPressed();
    }

    public static boolean isCtrlAltDigit8(final int keyCode, KeyEvent event) {
        return KeyEvent.KEYCODE_8 == keyCode &&
                event.isCtrlPressed() && event.isAltPressed();
    }

    public static boolean isCtrlAltRight(final int keyCode, KeyEvent event) {
        return KeyEvent.KEYCODE_DPAD_RIGHT == keyCode &&
                event.isCtrlPressed() && event.isAltPressed();
    }

    public static boolean isCtrlAltDigit9(final int keyCode, KeyEvent event) {
        return KeyEvent.KEYCODE_9 == keyCode &&
                event.isCtrlPressed() && event.isAltPressed();
    }
}
