package com.galsario.remote.xpad.dialog;

import com.galsario.remote.xpad.profile.dao.EventCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The keys offered by the key map dialog, in four tabs: letters, arrow keys, numpad keys and
 * mouse inputs; and the icon-and-label items of the shortcut list.
 */
public final class KeyMapItems {
    public static final int TAB_LETTERS = 0;
    public static final int TAB_ARROWS = 1;
    public static final int TAB_NUMPAD = 2;
    public static final int TAB_MOUSE = 3;

    private KeyMapItems() {
    }

    /** One key the user can pick; the picked view carries it as its tag. */
    public static class KeyMapEntry {
        public final EventCode code;
        public final String label;

        public KeyMapEntry(EventCode code) {
            this.code = code;
            // KEYCODE_NUMPAD_8 shows as "NUMPAD 8".
            this.label = code.name().replaceFirst("^KEYCODE_", "").replace('_', ' ').toUpperCase(Locale.US);
        }
    }

    public static class KeyItem {
        public final int imageId;
        public final String label;

        public KeyItem(int imageId, String label) {
            this.imageId = imageId;
            this.label = label;
        }
    }

    public static List<KeyMapEntry> getEntries(int tab) {
        final List<KeyMapEntry> entries = new ArrayList<>();
        for (EventCode code : EventCode.values()) {
            if (tabOf(code) == tab) {
                entries.add(new KeyMapEntry(code));
            }
        }
        return entries;
    }

    private static int tabOf(EventCode code) {
        if (code.kind == EventCode.Kind.MOUSE) {
            return TAB_MOUSE;
        }
        final String name = code.name();
        if (name.startsWith("KEYCODE_NUMPAD_")) {
            return TAB_NUMPAD;
        }
        return name.length() == "KEYCODE_A".length() ? TAB_LETTERS : TAB_ARROWS;
    }
}
