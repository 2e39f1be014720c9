package keyboardview;

import android.content.Context;
import android.graphics.Point;
import android.inputmethodservice.Keyboard;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.galsario.remote.session.input.InputSender;

import keyboardsetting.KeyStateListener;
import keyboardsetting.KeyboardSettings;

import java.util.List;

/**
 * The system soft keyboard (IME) as the session drives it.
 */
public interface SoftKeyboardView {
    /** Told when the IME restarts its connection, so stored key state is dropped. */
    interface ConnectionListener {
        void reset(Context context);
    }

    boolean show(View balanceView);

    boolean hide(View balanceView);

    boolean isShown();

    void init(Context context, int mode, KeyboardSettings settings);

    boolean onKey(View v, int keyCode, KeyEvent event);

    /** The IME's size while shown, else null. */
    Point getSize();

    void setSize(int width, int height);

    InputConnection createInputConnection(View balanceView, EditorInfo outEditor, InputSender inputSession);

    void setKeys(List<Keyboard.Key> keys, KeyStateListener listener);

    ConnectionListener getConnectionListener();
}
