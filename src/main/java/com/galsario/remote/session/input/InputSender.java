package com.galsario.remote.session.input;

import com.galsario.remote.session.input.key.KeyInputEvent;

/**
 * Where on-screen keys and the soft keyboard send their key events.
 */
public interface InputSender {
    void send(KeyInputEvent event);
}
