package com.galsario.remote.session.input.key;

import androidx.annotation.Keep;

/**
 * One key event as native code reads it: Android key code and scan code, action (0 down, 1 up),
 * meta state and the typed character (0 when none).
 */
@Keep
public class SessionKeyPacket {
    public final int keyCode;
    public final int scanCode;
    public final int action;
    public final int metaState;
    public final int unicode;

    public SessionKeyPacket(int keyCode, int scanCode, int action, int metaState, int unicode) {
        this.keyCode = keyCode;
        this.scanCode = scanCode;
        this.action = action;
        this.metaState = metaState;
        this.unicode = unicode;
    }

    @Override
    public String toString() {
        return "SessionKeyPacket{key=" + keyCode + ", scan=" + scanCode + ", action=" + action
                + ", meta=" + metaState + ", unicode=" + unicode + '}';
    }
}
