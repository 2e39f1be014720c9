package com.galsario.remote.bean;

/** A pointer event for the remote desktop: position and pressed buttons (bit mask). */
public class SessionMouseEvent {
    public final int x;
    public final int y;
    public final int buttons;

    public SessionMouseEvent(int x, int y, int buttons) {
        this.x = x;
        this.y = y;
        this.buttons = buttons;
    }
}
