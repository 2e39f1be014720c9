package keyboardsetting;

import android.inputmethodservice.Keyboard;

/**
 * Told when a sticky (modifier) key of the on-screen keyboard turns on or off.
 */
public interface KeyStateListener {
    void onKeyStateChanged(Keyboard.Key key);
}
