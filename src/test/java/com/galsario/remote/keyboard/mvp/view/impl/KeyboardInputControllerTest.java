/*
 * Robolectric test of the keyboard input controller. The controller gets a sink that collects key
 * input events, is initialised with a stub settings object in mode 0, and is asked for an
 * InputConnection for a plain view. Text committed and deletions requested through that connection
 * are checked as the key events they produce. The EditorInfo it fills is checked for the Done
 * action.
 */
package com.galsario.remote.keyboard.mvp.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.robolectric.RuntimeEnvironment;

import com.galsario.remote.session.input.key.KeyInputEvent;

import java.util.ArrayList;
import java.util.List;

import keyboardsetting.KeyboardSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What the IME types into the session view reaches the session as key presses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyboardInputControllerTest {

    @Test
    public void committedTextAndDeletesBecomeKeyPresses() {
        List<KeyInputEvent> sent = new ArrayList<>();
        // The controller's events go straight into sent, and createInputConnection gets the same
        // sink, so both paths end in one list.
        KeyboardInputController controller = new KeyboardInputController(sent::add);
        controller.init(RuntimeEnvironment.getApplication(), 0, new Settings(0));
        View view = new View(RuntimeEnvironment.getApplication());

        EditorInfo editorInfo = new EditorInfo();
        InputConnection connection = controller.createInputConnection(view, editorInfo, sent::add);
        // imeOptions is tested by bitwise and, so other option bits may be set alongside it.
        assertTrue((editorInfo.imeOptions & EditorInfo.IME_ACTION_DONE) != 0);

        // Committing A must give at least two events, one of them with KEYCODE_A and shift in its
        // meta state.
        connection.commitText("A", 1);
        assertTrue(sent.size() >= 2);
        boolean typedA = false;
        // The loop checks every event, so extra events around the A do not fail the test.
        for (KeyInputEvent e : sent) {
            typedA |= e.keyEvent.getKeyCode() == KeyEvent.KEYCODE_A && (e.keyEvent.getMetaState() & KeyEvent.META_SHIFT_ON) != 0;
        }
        assertTrue(typedA);

        // The list is cleared so the delete is counted on its own.
        sent.clear();
        // Deleting one character before the cursor gives exactly two events. The first is
        // KEYCODE_DEL with action 0, and the second has action 1.
        connection.deleteSurroundingText(1, 0);
        assertEquals(2, sent.size());
        assertEquals(KeyEvent.KEYCODE_DEL, sent.get(0).keyEvent.getKeyCode());
        assertEquals(0, sent.get(0).action);
        assertEquals(1, sent.get(1).action);
    }

    /**
     * Stub settings that store only the mode. Both checked options always read false, and their
     * setters ignore the value.
     */
    private static class Settings implements KeyboardSettings {
        private int mode;

        Settings(int mode) {
            this.mode = mode;
        }

        @Override public int getMode() { return mode; }
        @Override public void setMode(int mode) { this.mode = mode; }
        @Override public boolean isOptionChecked() { return false; }
        @Override public void setOptionChecked(boolean checked) { }
        @Override public boolean isSwitchChecked() { return false; }
        @Override public void setSwitchChecked(boolean checked) { }
    }
}
