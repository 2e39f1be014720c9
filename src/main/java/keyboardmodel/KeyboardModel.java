package keyboardmodel;

import android.inputmethodservice.Keyboard;
import android.view.KeyEvent;
import android.view.View;

import keyboardsetting.KeyStateListener;

import java.util.List;

/**
 * Turns typed characters and keys into the session's key events, applying sticky modifiers.
 */
public interface KeyboardModel {
    boolean acceptChar(char c);

    /** A key press (down and up) of keyCode with extra meta state. */
    boolean handleKeyPair(int keyCode, int metaState);

    boolean onKey(View v, int keyCode, KeyEvent event);

    void setKeys(List<Keyboard.Key> keys, KeyStateListener listener);

    /** Drops stored keys and turns sticky modifiers off. */
    void clear();
}
