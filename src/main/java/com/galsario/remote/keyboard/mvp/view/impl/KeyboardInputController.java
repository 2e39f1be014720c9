/*
 * Bridges the platform soft keyboard to a remote input session. It shows and hides the system IME
 * for a given view and fills in that view's EditorInfo with IME-dependent input flags. It also
 * builds the InputConnection the IME talks to and passes the characters and key pairs that
 * connection reports into a keyboard model. init has to run before createInputConnection, because
 * the connection choice reads the mode from the settings stored by init. The stored height from
 * setSize doubles as the shown state.
 */
package com.galsario.remote.keyboard.mvp.view.impl;

import android.content.Context;
import android.graphics.Point;
import android.inputmethodservice.Keyboard;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.hotkey.BasicKeyInputConnection;
import com.galsario.remote.hotkey.FullKeyInputConnection;
import com.galsario.remote.hotkey.HotkeyInputConnection;
import com.galsario.remote.keyboard.mvp.model.impl.DefaultKeyboardModel;
import com.galsario.remote.session.input.InputSender;

import keyboardmodel.KeyboardModel;
import keyboardsetting.KeyStateListener;
import keyboardsetting.KeyboardSettings;
import keyboardview.SoftKeyboardView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyboardInputController implements SoftKeyboardView, HotkeyInputConnection.KeyHandler, SoftKeyboardView.ConnectionListener {
    private final static Logger LOG = LoggerFactory.getLogger("ST-Keyboard");

    /**
     * Each constant carries the InputType class and variation bits written to
     * EditorInfo.inputType. Only KEYBOARD_TYPE_NORMAL also receives the IME-specific flags looked
     * up by EditorInfoUpdater.
     */
    public enum KeyboardType {
        KEYBOARD_TYPE_NORMAL(InputType.TYPE_CLASS_TEXT),
        KEYBOARD_TYPE_URL(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI),
        KEYBOARD_TYPE_PASSWORD(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD),
        KEYBOARD_TYPE_NUMBER(InputType.TYPE_CLASS_NUMBER);

        private final int inputType;
        KeyboardType(int inputType) {
            this.inputType = inputType;
        }
    }

    private static class InputConnectionFactory {
        /**
         * Mutates outEditor first, so the IME reads the adjusted inputType and imeOptions. It then
         * returns a full-key connection when isFullKeyListText is true and a basic one otherwise,
         * both bound to balanceView and the session.
         */
        @NonNull
        private static InputConnection create(final boolean isFullKeyListText, final KeyboardType keyboardType, final View balanceView, final EditorInfo outEditor, final InputSender inputSession) {
            final EditorInfoUpdater updater = new EditorInfoUpdater(isFullKeyListText, keyboardType);
            updater.updateEditorInfo(balanceView.getContext(), outEditor);

            if (isFullKeyListText) {
                return new FullKeyInputConnection(balanceView, false, inputSession);
            } else {
                return new BasicKeyInputConnection(balanceView, false, inputSession);
            }
        }

        /**
         * Picks extra InputType flags by matching the default IME's name against an ordered table,
         * then overwrites the editor's inputType and imeOptions.
         */
        private static class EditorInfoUpdater {
            private static class ImeEntry {
                private final String imeNameKey;
                private final int inputFlags;

                private ImeEntry(final String key, final int flags) {
                    imeNameKey = key;
                    inputFlags = flags;
                }
            }

            /**
             * Matching is by substring and the first hit wins, so the "." entry must stay last: it
             * matches any name containing a dot and would otherwise shadow the specific entries. A
             * name containing "latin.LatinIME" stops at the second entry and gets only
             * NO_SUGGESTIONS.
             */
            private static final ImeEntry[] fullImeEntries = {
                    // Fire Kbd
                    new ImeEntry(".FireKeyboard",
                                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD),
                    // Android IME
                    new ImeEntry("latin.LatinIME",
                                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS),
                    // default, others
                    new ImeEntry(".",
                                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
            };

            /**
             * With the basic list, the FireKeyboard entry adds only the multi-line flag, and any
             * other dotted name adds no flags at all.
             */
            private static final ImeEntry[] basicImeEntries = {
                    // Fire Kbd
                    new ImeEntry(".FireKeyboard",
                                InputType.TYPE_TEXT_FLAG_MULTI_LINE),
                    // default, others
                    new ImeEntry(".", 0)
            };

            private final boolean useFullList;
            private final KeyboardType keyboardType;

            /**
             * Linear scan returning the first entry whose key occurs anywhere in the IME name.
             * Returns null for a null name, a null or empty list, or no match, in which case the
             * caller adds no flags.
             */
            @Nullable
            private static ImeEntry findImeEntry(String ime, ImeEntry entryList[]) {
                if (ime == null || entryList == null || entryList.length == 0) return null;

                LOG.trace("imeName:{}", ime);

                for (int i = 0; i < entryList.length; i++) {
                    final ImeEntry item = entryList[i];
                    if (ime.indexOf(item.imeNameKey) != -1) return item;
                }

                return null;
            }

            public void updateEditorInfo(@NonNull final Context context, @NonNull final EditorInfo editorInfo) {
                LOG.trace("before update, editorInfo inputType=0x{}, imeOptions=0x{}, privateImeOptions={}",
                        Integer.toHexString(editorInfo.inputType), Integer.toHexString(editorInfo.imeOptions),
                        editorInfo.privateImeOptions
                );

                // DEFAULT_INPUT_METHOD holds the current IME's component name as a string. If it
                // is null, findImeEntry returns null and no extra flags are added.
                final String imeName = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
                int additionalFlags = 0;

                // The default label shares the NORMAL branch, so any type not listed explicitly
                // gets the table lookup. Password, number and URL keep only their own bits.
                switch (keyboardType) {
                    default:
                    case KEYBOARD_TYPE_NORMAL:
                        final ImeEntry[] entryList = useFullList ? fullImeEntries : basicImeEntries;
                        final ImeEntry entry = findImeEntry(imeName, entryList);
                        if (entry != null) additionalFlags = entry.inputFlags;
                        break;
                    case KEYBOARD_TYPE_PASSWORD:
                    case KEYBOARD_TYPE_NUMBER:
                    case KEYBOARD_TYPE_URL:
                        break;
                }
                // Example: NORMAL with the full list and the stock Latin IME gives TYPE_CLASS_TEXT
                // | TYPE_TEXT_FLAG_NO_SUGGESTIONS. PASSWORD gives just TYPE_CLASS_TEXT |
                // TYPE_TEXT_VARIATION_PASSWORD.
                editorInfo.inputType = keyboardType.inputType | additionalFlags;
                // Assigned rather than OR-ed, so any imeOptions already in the EditorInfo are
                // discarded. NO_FULLSCREEN keeps the IME out of full-screen extract mode.
                editorInfo.imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION |
                                        EditorInfo.IME_ACTION_DONE |
                                        EditorInfo.IME_FLAG_NO_FULLSCREEN;

                LOG.trace("after update, editorInfo inputType=0x{}, imeOptions=0x{}, privateImeOptions={}",
                        Integer.toHexString(editorInfo.inputType), Integer.toHexString(editorInfo.imeOptions),
                        editorInfo.privateImeOptions
                );
            }

            private EditorInfoUpdater(boolean useFullList, @NonNull final KeyboardType keyboardType) {
                this.useFullList = useFullList;
                this.keyboardType = keyboardType;
            }
        }
    }


    private final com.galsario.remote.session.input.InputSender inputSession;
    /**
     * Fixed at NORMAL, so every connection created here goes through the IME-name flag lookup.
     */
    private final KeyboardType keyboardType = KeyboardType.KEYBOARD_TYPE_NORMAL;
    private KeyboardSettings settingsModel;
    /**
     * width and height are only what setSize last stored; height > 0 is what isShown treats as
     * visible.
     */
    private int width;
    private int height;
    /**
     * Owns all key state. Characters, key pairs and raw key events are delegated to it, and reset
     * clears it.
     */
    private final KeyboardModel keyboardModel = new DefaultKeyboardModel();

    public KeyboardInputController(final com.galsario.remote.session.input.InputSender inputSession) {
        this.inputSession = inputSession;
    }

    //
    //  HotkeyInputConnection.KeyHandler
    //
    @Override
    public boolean acceptChar(char c) {
        return keyboardModel.acceptChar(c);
    }

    @Override
    public boolean handleKeyPair(int keyCode, int metaState) {
        return keyboardModel.handleKeyPair(keyCode, metaState);
    }

    //
    // SoftKeyboardView.ConnectionListener
    //
    @Override
    public void reset(final Context context) {
        // clear stored keys data
        keyboardModel.clear();
    }

    //
    // SoftKeyboardView
    //
    @Override
    public boolean hide(@NonNull final View balanceView) {
        LOG.trace("");
        // getSystemService can return null, and both calls that follow are wrapped so a failing
        // IME call is only logged.
        final InputMethodManager imm = (InputMethodManager) balanceView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            try {
                imm.hideSoftInputFromWindow(balanceView.getWindowToken(), 0);
            } catch (Exception e) {
                LOG.error("hideSoftInputFromWindow Exception:\n", e);
            }
        }
        // Returns false on every path, whether or not hiding succeeded.
        return false;
    }

    @Override
    public boolean show(@NonNull final View balanceView) {
        LOG.trace("");
        final InputMethodManager imm = (InputMethodManager) balanceView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested before showSoftInput because the IME attaches to the focused view.
        balanceView.requestFocus();
        if (imm != null) {
            try {
                imm.showSoftInput(balanceView, 0);
            } catch (Exception e) {
                LOG.error("showSoftInput Exception:\n", e);
            }
        }
        return false;
    }

    @Override
    public void init(final Context context, final int mode, final KeyboardSettings settingsModel) {
        // Kept for createInputConnection, which reads getMode() from it on every call.
        this.settingsModel = settingsModel;

        // initialize the keyboard model
        ((DefaultKeyboardModel) keyboardModel).init(mode, inputSession);
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        return keyboardModel.onKey(v, keyCode, event);
    }

    @Override
    public Point getSize() {
        // Returns null whenever the stored height is 0 or negative, even if a width was set.
        if (isShown()) {
            return new Point(width, height);
        } else {
            return null;
        }
    }

    @Override
    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    @Override
    public InputConnection createInputConnection(final View balanceView, final EditorInfo outEditor, final com.galsario.remote.session.input.InputSender inputSession) {
        // Modes 1 and 2 select the full IME table and FullKeyInputConnection; mode 0 or any other
        // value selects the basic ones. For example, mode 2 with a FireKeyboard IME yields the
        // multi-line, no-suggestion, visible-password flags.
        boolean isFullText = settingsModel.getMode() == 1 || settingsModel.getMode() == 2;

        InputConnection v = InputConnectionFactory.create(isFullText, keyboardType, balanceView, outEditor, inputSession);

        // Registers this controller as key handler, so characters and key pairs from the
        // connection reach the model via acceptChar and handleKeyPair.
        if (v != null && v instanceof HotkeyInputConnection) {
            ((HotkeyInputConnection) v).setKeyHandler(this);
        }
        return v;
    }

    @Override
    public void setKeys(List<Keyboard.Key> keys, KeyStateListener listener) {
        keyboardModel.setKeys(keys, listener);
    }

    @Override
    public boolean isShown() {
        // Calling setSize with a height of 0 is what marks the keyboard as hidden here.
        return height > 0;
    }

    @Override
    public ConnectionListener getConnectionListener() {
        // Returns the controller itself, so connection resets go to reset and clear the model.
        return this;
    }
}
