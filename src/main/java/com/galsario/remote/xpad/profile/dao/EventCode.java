/*
 * Lists the inputs a widget can send. Every constant here is a keyboard key, so the mouse tab has
 * no entries. The constant names are the persisted form: EventXml stores name() and reads it back
 * with valueOf, so renaming a constant makes saved events unreadable. KeyMapItems also derives
 * each key's label and tab from its name.
 */
package com.galsario.remote.xpad.profile.dao;

/**
 * An input a gamepad widget sends to the remote computer: a keyboard key (or a mouse input).
 */
public enum EventCode {
    KEYCODE_A(Kind.KEYBOARD),
    KEYCODE_D(Kind.KEYBOARD),
    KEYCODE_E(Kind.KEYBOARD),
    KEYCODE_F(Kind.KEYBOARD),
    KEYCODE_G(Kind.KEYBOARD),
    KEYCODE_H(Kind.KEYBOARD),
    KEYCODE_I(Kind.KEYBOARD),
    KEYCODE_J(Kind.KEYBOARD),
    KEYCODE_K(Kind.KEYBOARD),
    KEYCODE_L(Kind.KEYBOARD),
    KEYCODE_Q(Kind.KEYBOARD),
    KEYCODE_S(Kind.KEYBOARD),
    KEYCODE_T(Kind.KEYBOARD),
    KEYCODE_W(Kind.KEYBOARD),
    KEYCODE_Z(Kind.KEYBOARD),
    KEYCODE_UP(Kind.KEYBOARD),
    KEYCODE_DOWN(Kind.KEYBOARD),
    KEYCODE_LEFT(Kind.KEYBOARD),
    KEYCODE_RIGHT(Kind.KEYBOARD),
    KEYCODE_NUMPAD_2(Kind.KEYBOARD),
    KEYCODE_NUMPAD_4(Kind.KEYBOARD),
    KEYCODE_NUMPAD_6(Kind.KEYBOARD),
    KEYCODE_NUMPAD_8(Kind.KEYBOARD);

    public enum Kind {
        KEYBOARD,
        MOUSE
    }

    public final Kind kind;

    EventCode(Kind kind) {
        this.kind = kind;
    }
}
