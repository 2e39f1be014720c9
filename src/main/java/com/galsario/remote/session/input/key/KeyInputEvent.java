package com.galsario.remote.session.input.key;

import android.view.KeyEvent;

/**
 * A key press or release to send to the remote side, built from an Android KeyEvent.
 */
public class KeyInputEvent {
    public final KeyEvent keyEvent;
    /**
     * True when the event came from a hardware keyboard rather than an on-screen key.
     */
    public final boolean hardware;
    public final int action;

    private KeyInputEvent(KeyInputEventBuilder builder) {
        keyEvent = builder.keyEvent;
        hardware = builder.hardware;
        action = builder.action;
    }

    public SessionKeyPacket toPacket() {
        return new SessionKeyPacket(keyEvent.getKeyCode(), keyEvent.getScanCode(), action,
                keyEvent.getMetaState(), keyEvent.getUnicodeChar());
    }

    public static class KeyInputEventBuilder {
        private final KeyEvent keyEvent;
        private final boolean hardware;
        private int action;

        public KeyInputEventBuilder(KeyEvent keyEvent, boolean hardware) {
            this.keyEvent = keyEvent;
            this.hardware = hardware;
            this.action = keyEvent.getAction() == KeyEvent.ACTION_UP ? 1 : 0;
        }

        public KeyInputEventBuilder setAction(int action) {
            this.action = action;
            return this;
        }

        public KeyInputEvent build() {
            return new KeyInputEvent(this);
        }
    }
}
